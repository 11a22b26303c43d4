/*
 * Sends scanned files by Gmail in the background. doInBackground first gets an OAuth token for the
 * account through GoogleAuthUtil. Only when a token comes back does it store it in gMailToken and
 * call sendEmailThroughGmail. The constructor loads settings from the app's private preferences
 * into a PhotoSetting, and the send step reads the SMTP host, port, sender and recipients from it.
 * Attachments go onto one GMailOauthSender, which sends with the token, and each outcome is
 * reported by posting a Utility message code to the activity's mProgressHandler.
 */
package com.talbemex.scanpdf2mail;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.File;
import java.io.IOException;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public class GetUsernameTask extends AsyncTask<Void, Void, Void>
{
	String TAG = "GetUsernameTask";

	SharedPreferences mySharedPreferences;
	PhotoSetting aPhotoSetting;
	MyAdActivity mActivity;
	String mScope;
	String mEmail;
	Handler mHandler;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;

	String newToken;

	DBAdapter dbAdapter;

	private String aFilepath;

	Context myAppContex;
	private boolean mailSendStatus;
	private boolean networkError;
	String body;
	String[] arrFilePath = null;
	String gMailToken=null;

	private int numOfPhotosToUpload = 0;

	GMailOauthSender gMailOauthSender =null;
	/**
	 * name is the Google account email used to request the token, and scope is passed unchanged to
	 * GoogleAuthUtil.getToken.
	 */
	GetUsernameTask(MyAdActivity activity, String name, String scope, String filepath,String body,Context context,Handler handler)
	{
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = name;
		this.mHandler=handler;
		this.aFilepath=filepath;
		this.myAppContex=context;
		this.aPhotoSetting=new PhotoSetting();
		this.body=body;
		Log.e(TAG, "EMAIL"+mEmail);
		mySharedPreferences = mActivity.getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Context.MODE_PRIVATE);
		Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);

		dbAdapter = new DBAdapter(mActivity.getBaseContext());
		gMailOauthSender=new GMailOauthSender();
	}

	/**
	 * Returns without sending or reporting anything when the activity gives back no file paths for
	 * aFilepath.
	 */
	void sendEmailThroughGmail(String aBody)
	{
		Log.e(TAG, "send Mail Called.");
		mailSendStatus = false;
		networkError = false;
		String[] arrFilePath = mActivity.GetFilesPathToSend(aFilepath);
		String aFilename = null;

		Log.i(TAG, "aFilepath "+aFilepath);
		if (arrFilePath == null) {
			Log.d(TAG, "arrFilePath is null!");
			return;
		}
		gMailOauthSender.setHost(aPhotoSetting.smtpHostName);
		gMailOauthSender.setPort(aPhotoSetting.smtpPortNum);
		// Appending ";" lets a single address and a list split the same way, because split drops
		// trailing empty strings: "a@x;b@y" becomes "a@x;b@y;" and splits into two recipients.
		String emailList= aPhotoSetting.recepEmailId+";";
		int numToAdd = emailList.split(";").length;
		String[] toArr = new String[numToAdd];
		for(int i = 0; i < numToAdd ; i++)
			toArr[i]=emailList.split(";")[i];
		gMailOauthSender.setTo(toArr);
		gMailOauthSender.setFrom(aPhotoSetting.selfEmailId);
		gMailOauthSender.setSubject("ScanPdf2Mail");
		gMailOauthSender.setBody(aBody);
		gMailOauthSender.setUser(aPhotoSetting.selfEmailId);

		try
		{

			// For a combined scan only the last path is attached, while in individual mode every
			// existing path is attached.
			if(!mActivity.bIndividualPhoto)
			{
				aFilename = new File(arrFilePath[arrFilePath.length -1]).getName();

				if (aPhotoSetting.photoType.equals("Jpeg"))
				{

					gMailOauthSender.addAttachment(arrFilePath[arrFilePath.length -1], aFilename);

				}
				else if (aPhotoSetting.photoType.equals("Pdf"))
				{
					String jpgPath = arrFilePath[arrFilePath.length -1];
					// The PDF is expected next to the JPEG with the same base name, so
					// "/x/scan1.jpg" becomes "/x/scan1.pdf". A photoType other than Jpeg or Pdf
					// attaches nothing.
					String pdfPath = jpgPath.replaceAll("\\.jpg$", ".pdf");
					gMailOauthSender.addAttachment(pdfPath, aFilename.replaceAll("\\.jpg$", ".pdf"));
				}
			}
			else
			{
				try
				{
					// A SQLite failure goes on to the general failure (20), so nothing is sent and
					// no file is deleted.
					dbAdapter.open();
					for(int idx = 0; idx < arrFilePath.length; idx++)
					{
						File file = new File(arrFilePath[idx]);
						aFilename = file.getName();

						// Paths whose file no longer exists are skipped without any error.
						if (file.exists())
						{
							dbAdapter.getAllImagesName();
							Log.i(TAG,aPhotoSetting.photoType +" individual to attach "+ arrFilePath[idx]);
							if (aPhotoSetting.photoType.equals("Jpeg"))
							{
								Log.i(TAG,"if .................");
								gMailOauthSender.addAttachment(arrFilePath[idx], aFilename);

							}
							else if (aPhotoSetting.photoType.equals("Pdf"))
							{
								String jpgPath = arrFilePath[idx];
								String pdfPath = jpgPath.replaceAll("\\.jpg$", ".pdf");
								String pdfName=aFilename.replaceAll("\\.jpg$", ".pdf");
								Log.i(TAG,"else ............"+pdfName);
								Log.i(TAG,"else ............"+pdfPath);
								gMailOauthSender.addAttachment(pdfPath, pdfName);
							}
						}
					}
				}
				catch(SQLiteException e)
				{
					Log.d(TAG, "sqlite error ");
					e.printStackTrace();
					throw e;
				}
				finally
				{
					// Closing in finally releases the database even when the rethrown SQLite error
					// leaves this block.
					dbAdapter.close();
				}
			}

			if (aPhotoSetting.photoType.equals("Jpeg"))
			{
				Log.i(TAG,numOfPhotosToUpload+" jpeg files to send.." );
				mActivity.mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
			}
			// The sent files are deleted only when the send succeeds. A false return keeps them
			// and resets the preview index.
			if(gMailOauthSender.sendMail(gMailToken))
			{
				mailSendStatus = true;
				mActivity.DeleteFiles(!mActivity.bIndividualPhoto, arrFilePath);
				mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
			}
			else
			{
				Utility.previewImageIndex = -1;
				mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
			}
			//if the user did not want to save the password
			if (mySharedPreferences.getBoolean("pwd_check_box", true) != true)
			{
				//remove password
				mySharedPreferences.edit().putString("self_email_pwd", "").commit();
			}
		}
		catch (AuthenticationFailedException ex) //might be password is wrong
		{
			// This handler must stay ahead of the MessagingException one because
			// AuthenticationFailedException extends it. Otherwise login failures would be reported
			// as network errors.
			Log.i(TAG,  "Could not send email,Authentication failed!");
			Utility.previewImageIndex = -1;
			mActivity.mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
			ex.printStackTrace();
		}
		catch (MessagingException ex)
		{
			// Any other mail error is reported as a network problem, and only this path sets
			// networkError.
			Log.i(TAG,  "Could not send email, network error!");
			Utility.previewImageIndex = -1;
			networkError = true;
			mActivity.mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			Log.i(TAG,  "Could not send email");
			Utility.previewImageIndex = -1;
			ex.printStackTrace();
			mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
		}

	}//end of sendEmailThroughGmail()


	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			String token = fetchToken();
			// A null token means fetchToken has already dealt with the auth error, so nothing is
			// sent and no further message is posted here.
			if (token != null) {
				Log.e(TAG, "token found");
				gMailToken=token;
				Log.e(TAG, "TOKEN FOUND");
				sendEmailThroughGmail(body);
			}
		}
		catch (IOException e)
		{
			// An IOException from getToken, such as a lost connection, ends the task with
			// MAIL_SENT_FAILED.
			mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
			Log.e(TAG,  "IOException "+e.getMessage());
		}
		return null;
	}
	protected String fetchToken() throws IOException
	{
		try
		{
			Log.e(TAG, "fetch token called");
			// The "com.google" account type asks GoogleAuthUtil for a token belonging to the
			// Google account with this email.
			Account account = new Account(mEmail, "com.google");
			return GoogleAuthUtil.getToken(mActivity, account, mScope);
		}
		catch (UserRecoverableAuthException e)
		{
			// This handler comes before the GoogleAuthException one because
			// UserRecoverableAuthException extends it. Recoverable errors, such as missing user
			// consent, are handed to the activity to resolve, no failure message is posted, and
			// the caller gets null.
			Log.e(TAG,  "UserRecoverableAuthException "+e);
			mActivity.handleException(e);
		}
		catch (GoogleAuthException fatalException)
		{
			Log.e(TAG,  "GoogleAuthException ");
			mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
		}
		return null;
	}
}
