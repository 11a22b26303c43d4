/*
 * Holds the preference keys, option strings and numeric result codes shared across the app, plus
 * helpers that copy a PhotoSetting to and from SharedPreferences and check connectivity.
 * GetPhotoSetting and SetPhotoSetting use the same fifteen keys, so a setting written by one is
 * read back by the other. A few public static mutable fields act as process-wide state that
 * activities set and read, such as SHOW_ADS and bConfigureMenuPressed.
 */
package com.talbemex.scanpdf2mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {
	/**
	 * Keys under which each PhotoSetting field is stored in the preferences file named by
	 * WHIZCAPTIURE_PREF; renaming one leaves values saved under the old key unreachable.
	 */
	static final String EMAIL_HOSTNAME_FIELD = "email_host_name";
	static final String EMAIL_HOSTPORT_FIELD = "email_host_port";
	static final String SELF_EMAIL_UNAME_FIELD = "self_email_id";
	static final String SELF_EMAIL_PWD_FIELD = "self_email_pwd";
	static final String RECEPIENTS_EMAIL_FIELD = "recepients_email_id";
	static final String PHOTO_FILENAME_PREFIX_FIELD = "photo_filname_prefix";
	static final String PHOTO_WATERMARK_TEXT_FIELD = "photo_watermark_text";
	static final String PHOTO_HEIGHT = "photo_height";
	static final String PHOTO_WIDTH = "photo_width";
	static final String PHOTO_TYPE_FIELD = "photo_type";
	static final String PHOTO_LOCATION_FIELD = "photo_location";
	static final String PHOTO_ATTACH_FIELD = "photo_attach";
	static final String FTP_SERVER_NAME_FIELD = "ftp_server_name";
	static final String FTP_FOLDER_NAME_FIELD = "ftp_folder_name";
	static final String FTP_USER_ID_FIELD = "ftp_user_id";
	static final String FTP_USER_PWD_FIELD = "ftp_user_pwd";
	/**
	 * SEND_BY_EMAIL is the value WhizCaptureActivity puts in strSendBy and passes on to
	 * MyAdActivity.
	 */
	static final String SEND_BY_EMAIL = "Email";
	static final String SEND_BY_FTP = "FTP";
	static final String SMTP_SERVER = "smtp_server";
	static final String PASSWORD_CHECK_BOX = "pwd_check_box";
	/**
	 * Stored values of photoType; PHOTO_TYPE_PDF is the default when nothing has been saved, and
	 * the same value selects which database rows SendFile reads.
	 */
	static final String PHOTO_TYPE_PDF = "Pdf";
	static final String PHOTO_TYPE_JPEG = "Jpeg";
	static final String JPEG_EXTENSION = ".jpg";
	static final String PDF_EXTENSION = ".pdf";
	
	/**
	 * Stored values of photoAttach; PHOTO_ATTACH_SINGLE is the default when nothing has been
	 * saved.
	 */
	static final String PHOTO_ATTACH_SINGLE = "Individual Photo";
	static final String PHOTO_ATTACH_MULTIPLE = "Combined in a File";
	
	/**
	 * Result codes; WhizCaptureActivity's progress handler compares Message.what against
	 * MAIL_SENT_SUCCESSFUL and MAIL_SENT_FAILED to choose the text it shows.
	 */
	static final int DELETE_SUCCESSFUL = 30;
	static final int DELETE_FAILED = 40;
	static final int MAIL_SENT_SUCCESSFUL = 10;
	static final int MAIL_SENT_FAILED = 20;
	static final int FTP_SENT_FAILED = 101;
	static final int FTP_SERVER_NOT_FOUND = 102;
	static final int FTP_COULD_NOT_CONNECT = 103;
	static final int AUTHENTICATION_FAILED = 50;
	static final int NETWORK_ERROR = 60;
	static final int PDF_UNABLE_TO_CONVERT = 201;
	static final int PDF_CONVERTED = 202;

	public static String MAIL_FILEPATH = "mail_filepath" ; 
	/**
	 * Intent extra key under which DisplayAd passes the chosen send method to MyAdActivity.
	 */
	public static String SEND_BY = "send_by" ;
	
	/**
	 * Name of the private preferences file that all settings here are read from and written to.
	 */
	public static String WHIZCAPTIURE_PREF = "ScanPdf2Mail_Preferences";
	public static boolean showHelpOnStartup = true ;
	public static boolean isSettingShownOnFirstStartup = false;
	
	public static int previewImageIndex = -1 ;
	/**
	 * Set to true by WhizCaptureActivity just before it opens ConfigureDialog.
	 */
	public static boolean bConfigureMenuPressed = false ; 
	/**
	 * Boolean preference key; when true, SendFile skips asking for a password even if none is
	 * stored.
	 */
	public static final String IS_GMAIL_LOGIN = "is_gmail_login";
	
	/**
	 * Fills every field of aPhotoSetting, using empty strings as defaults except prefix "myphoto",
	 * watermark "WhizCapture", type Pdf, location "sdcard", attach Individual Photo, and 0 for the
	 * selected SMTP server. SendFile tests the empty defaults with trim().length() == 0 to detect
	 * settings that were never configured.
	 */
	public static void GetPhotoSetting(PhotoSetting aPhotoSetting,SharedPreferences mySharedPreferences ) {

		aPhotoSetting.selectedSmptServer = mySharedPreferences.getInt(SMTP_SERVER, 0);
		aPhotoSetting.smtpHostName = mySharedPreferences.getString(
				EMAIL_HOSTNAME_FIELD, "");
		aPhotoSetting.smtpPortNum = mySharedPreferences.getString(
				EMAIL_HOSTPORT_FIELD, "");
		aPhotoSetting.selfEmailId = mySharedPreferences.getString(
				SELF_EMAIL_UNAME_FIELD, "");
		aPhotoSetting.selfEmailPwd = mySharedPreferences.getString(
				SELF_EMAIL_PWD_FIELD, "");
		aPhotoSetting.recepEmailId = mySharedPreferences.getString(
				RECEPIENTS_EMAIL_FIELD, "");
		aPhotoSetting.filenamePrefix = mySharedPreferences.getString(
				PHOTO_FILENAME_PREFIX_FIELD, "myphoto");
		aPhotoSetting.watermarkText = mySharedPreferences.getString(
				PHOTO_WATERMARK_TEXT_FIELD, "WhizCapture");
		aPhotoSetting.photoType = mySharedPreferences.getString(
				PHOTO_TYPE_FIELD, PHOTO_TYPE_PDF);
		aPhotoSetting.photoLocation  = mySharedPreferences.getString(
				PHOTO_LOCATION_FIELD, "sdcard");
		aPhotoSetting.photoAttach = mySharedPreferences.getString(
				PHOTO_ATTACH_FIELD, PHOTO_ATTACH_SINGLE);
		aPhotoSetting.ftpServerName = mySharedPreferences.getString(
				FTP_SERVER_NAME_FIELD, "");
		aPhotoSetting.ftpFolderName = mySharedPreferences.getString(
				FTP_FOLDER_NAME_FIELD, "");
		aPhotoSetting.ftpUserId = mySharedPreferences.getString(
				FTP_USER_ID_FIELD, "");
		aPhotoSetting.ftpUserPwd = mySharedPreferences.getString(
				FTP_USER_PWD_FIELD, "");
	}
	
	/**
	 * With no active network getActiveNetworkInfo returns null, the call on it throws, and the
	 * catch turns that into false; any other exception, such as a missing system service, also
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info.isAvailable();
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * Writes all fifteen fields in one editor batch; commit() saves synchronously before
	 * returning, so a GetPhotoSetting right after sees the new values. A null string field removes
	 * its key, so the next read gets that key's default.
	 */
	public static void SetPhotoSetting(PhotoSetting aPhotoSetting,SharedPreferences mySharedPreferences ) {
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(SMTP_SERVER, aPhotoSetting.selectedSmptServer);
		editor.putString(EMAIL_HOSTNAME_FIELD, aPhotoSetting.smtpHostName);
		editor.putString(EMAIL_HOSTPORT_FIELD, aPhotoSetting.smtpPortNum);
		editor.putString(SELF_EMAIL_UNAME_FIELD, aPhotoSetting.selfEmailId);
		editor.putString(SELF_EMAIL_PWD_FIELD, aPhotoSetting.selfEmailPwd);
		editor.putString(RECEPIENTS_EMAIL_FIELD, aPhotoSetting.recepEmailId);
		editor.putString(PHOTO_FILENAME_PREFIX_FIELD,
				aPhotoSetting.filenamePrefix);
		editor.putString(PHOTO_WATERMARK_TEXT_FIELD,
				aPhotoSetting.watermarkText);
		editor.putString(PHOTO_TYPE_FIELD,
				aPhotoSetting.photoType);
		editor.putString(PHOTO_ATTACH_FIELD,
				aPhotoSetting.photoAttach);
		editor.putString(PHOTO_LOCATION_FIELD,
				aPhotoSetting.photoLocation);
	    editor.putString(FTP_SERVER_NAME_FIELD,
	    		aPhotoSetting.ftpServerName);
	    editor.putString(FTP_FOLDER_NAME_FIELD,
	    		aPhotoSetting.ftpFolderName);
	    editor.putString(FTP_USER_ID_FIELD,
	    		aPhotoSetting.ftpUserId);
	    editor.putString(FTP_USER_PWD_FIELD,
	    		aPhotoSetting.ftpUserPwd);
		editor.commit();
	}
	
	public static final int SEND_JPEG = 104;
	public static final int SEND_PDF = 105;
	
	/**
	 * SHOW_ADS is cleared by SendFile once files remain to be sent; GOOGLE_ADS_SUPPORTED decides
	 * whether the info dialog loads its banner ad.
	 */
	public static boolean SHOW_ADS = true;
	public static boolean GOOGLE_ADS_SUPPORTED = true;


}
