/*
 * Edits the FTP host, folder, user id and password kept in the app's shared preferences through a
 * PhotoSetting. The values are loaded once in onCreate but copied into the fields on every
 * onResume. OK checks the four fields in order and shows the info dialog for the first empty one;
 * otherwise it saves the trimmed values and closes. Cancel closes without saving.
 */
package com.talbemex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class FtpSettingsDialogActivity extends Activity {
	
	private SharedPreferences mySharedPreferences;

	EditText edtHostName, edtFolder, edtUserId, edtPwd;
	PhotoSetting photoSettings;
	
	public static final int DIALOG_INFO = 1;
	
	/**
	 * Set before showDialog, because onPrepareDialog copies it into the single reused dialog each
	 * time it is shown.
	 */
	String infoString = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.configure_ftp);		
		setTitle("FTP Settings");
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF, MODE_PRIVATE);	
		photoSettings = new PhotoSetting();
		Utility.GetPhotoSetting(photoSettings, mySharedPreferences);
		edtHostName = (EditText)findViewById(R.id.txtFtpServerName);
        edtFolder = (EditText)findViewById(R.id.txtFtpFolderName);   
        edtUserId = (EditText)findViewById(R.id.txtFtpUserId);
        edtPwd = (EditText)findViewById(R.id.txtFtpPwd);
	}
	
	/**
	 * photoSettings is not reloaded here, so text typed before a pause is replaced on resume with
	 * the values loaded in onCreate.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();	 
		edtHostName.setText(photoSettings.ftpServerName);
		edtFolder.setText(photoSettings.ftpFolderName);
		edtUserId.setText(photoSettings.ftpUserId);
		edtPwd.setText(photoSettings.ftpUserPwd);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_INFO:
			((AlertDialog) dialog).setMessage(infoString);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_INFO:
			return new AlertDialog.Builder(FtpSettingsDialogActivity.this)
					.setTitle("Information")
					.setIcon(R.drawable.info)
					.setMessage(infoString)
					.setPositiveButton("",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		return null;
	}

	/**
	 * Stops at the first empty field in the order host, folder, user, password. For example, a
	 * blank host with everything else filled shows only the server-name message.
	 */
	public void onOkPress(View v)
	{
		if(edtHostName.getText().toString().trim().length() <= 0)
		{
			infoString = "Please enter Server Name.";
			showDialog(DIALOG_INFO);
			return;
		}
		if(edtFolder.getText().toString().trim().length() <= 0)
		{
			infoString = "Please enter Folder.";
			showDialog(DIALOG_INFO);
			return;
		}
		if(edtUserId.getText().toString().trim().length() <= 0)
		{
			infoString = "Please enter User id.";
			showDialog(DIALOG_INFO);
			return;
		}
		if(edtPwd.getText().toString().trim().length() <= 0)
		{
			infoString = "Please enter Password.";
			showDialog(DIALOG_INFO);
			return;
		}
		// Every value is trimmed before saving, including the password, so its leading and
		// trailing spaces are dropped.
		SaveFtpInfo(edtHostName.getText().toString().trim(), 
				edtFolder.getText().toString().trim(), 
				edtUserId.getText().toString().trim(), 
				edtPwd.getText().toString().trim());
		
		finish();
		return;
	}
	
	public void onCancelPress(View v)
	{
		finish();
		return;
	}
	
	/**
	 * Changes the loaded object in place, so the settings this screen does not show are passed
	 * back to Utility.SetPhotoSetting with the values they were loaded with.
	 */
	private void SaveFtpInfo(String host, String folder, String uid, String pwd)
	{		
		photoSettings.ftpServerName = host;
		photoSettings.ftpFolderName = folder;
		photoSettings.ftpUserId = uid;
		photoSettings.ftpUserPwd = pwd;	
		Utility.SetPhotoSetting(photoSettings, mySharedPreferences);		
	}	

}
