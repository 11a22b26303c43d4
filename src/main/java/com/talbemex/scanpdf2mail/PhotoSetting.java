package com.talbemex.scanpdf2mail;

/*Class for saving settings */
public class PhotoSetting 
{
	//photo upload destination
	public String photoLocation;
	
	//photo file type
	public String photoType;
	
	//selfemail id 
	public String selfEmailId;
	
	//selfemail pwd
	public String selfEmailPwd;
	
	//For FTP 
	public String ftpServerName;
	public String ftpUserId;
	public String ftpUserPwd;
	public String ftpFolderName;
	/**
	 * May hold several addresses separated by ";".
	 */
	public String recepEmailId;
	
	//SMTP settings
	public String smtpHostName;
	/**
	 * Kept as text and passed unchanged to the mail sender.
	 */
	public String smtpPortNum;
	
	//preview image
	public String photoAttach;
	
	//filename prefix 
	public String filenamePrefix;
	
	//Selected SMTP server
	public int selectedSmptServer;
	
	//watermark text
    public String watermarkText;
}
