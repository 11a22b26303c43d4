/*
 * Shows a form for the filename prefix and the save location. The form loads the current values
 * from the shared preferences into a PhotoSetting and writes them back when OK is pressed. A
 * photo-type spinner is wired up and filled but hidden. OK always saves the second entry of the
 * photo_type_choice array as the type and carries the stored attach mode over unchanged. When a
 * field is empty, the message goes into infoString and the info dialog is shown. Banner ads load
 * only when Utility.GOOGLE_ADS_SUPPORTED is set.
 */
package com.talbemex.scanpdf2mail;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class FileSettingsDialogActivity extends AppCompatActivity {

	private SharedPreferences mySharedPreferences;
	private com.google.android.gms.ads.AdView adView,adView1;

	EditText edtFileNamePrefix, edtSaveLocation;
	PhotoSetting photoSettings;
	Spinner spinnerPhotoType;
	ArrayAdapter<CharSequence> adapterPhotoType;
	String strPhotTypeSelected, strPhotoAttachSelected;
	Context context;
	public static final int DIALOG_INFO = 1;
	/**
	 * The info dialog's text. It must be assigned before showDialog, because onCreateDialog builds
	 * the dialog only once and onPrepareDialog copies this value in on each showing.
	 */
	String infoString = "";	 
	private AdSinglton adSinglton;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		context = this;
		setContentView(R.layout.configure_photo);
		
		// The layout's banner and the shared AdSinglton ad both load only when ads are enabled.
		if (Utility.GOOGLE_ADS_SUPPORTED) {
			adView = (com.google.android.gms.ads.AdView) this
					.findViewById(R.id.adviewConfigurePhoto);
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
		if (Utility.GOOGLE_ADS_SUPPORTED) {
			adSinglton = com.talbemex.scanpdf2mail.AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(this);
		}
		
		edtFileNamePrefix = (EditText)findViewById(R.id.txtFilenamePrefix);
        edtSaveLocation = (EditText)findViewById(R.id.txtSaveLocation);   
    	adapterPhotoType = ArrayAdapter.createFromResource(this, R.array.photo_type_choice, android.R.layout.simple_spinner_item);		
		setTitle("File Settings");
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF, MODE_PRIVATE);	
		photoSettings = new PhotoSetting();
		// photoSettings is filled here and later changed in place by SavePhotoConfig. Fields this
		// screen does not edit therefore keep their loaded values in the object handed to
		// Utility.SetPhotoSetting.
		Utility.GetPhotoSetting(photoSettings, mySharedPreferences);
		// No view here picks the attach mode, so OK keeps the stored one.
		strPhotoAttachSelected = photoSettings.photoAttach;
		getDeviceMemorySize();

		spinnerPhotoType = (Spinner) findViewById(R.id.spinPhotoType);
		adapterPhotoType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPhotoType.setAdapter(adapterPhotoType);
		spinnerPhotoType.setOnItemSelectedListener(new PListener());
		// Selects the stored type so the spinner matches the preferences; PListener may move it
		// back to the first entry on low-memory devices.
		spinnerPhotoType.setSelection(adapterPhotoType.getPosition(photoSettings.photoType));
		edtFileNamePrefix.setText(photoSettings.filenamePrefix);
		edtSaveLocation.setText(photoSettings.photoLocation);

		// With the spinner and its label hidden, the user cannot change the type here, which
		// matches onOkPress always saving the second entry.
		spinnerPhotoType.setVisibility(View.GONE);
		findViewById(R.id.lblPhotoType).setVisibility(View.GONE);
		 

	}

	@Override
	protected void onResume()
	{
		super.onResume();	    	
	}
	

	/**
	 * Runs before every showing, so the reused dialog picks up the latest infoString.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_INFO:
			((AlertDialog) dialog).setMessage(infoString);
			break;
		}
	}

	
	/**
	 * The managed-dialog mechanism calls this once per id. The inflated view holds an optional ad
	 * banner placed below the message. Any id other than DIALOG_INFO yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_INFO:			
	        View view = LayoutInflater.from(this).inflate(R.layout.info_dialog_ad, null);		        
	    	if (Utility.GOOGLE_ADS_SUPPORTED) {
	    		adView1 = (com.google.android.gms.ads.AdView) view.findViewById(R.id.adviewSettings);		    
	    		com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder()
				.build();	    		
	    		adView1.loadAd(adRequest1);
	    	}
		      Log.d("DIALOG_INFO", "load ad banner");
			return new AlertDialog.Builder(FileSettingsDialogActivity.this)
					.setTitle("Information")
					.setIcon(R.drawable.info)
					.setMessage(infoString)
					.setPositiveButton("",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).setView(view).create();
		}
		return null;
	}
	
	/**
	 * Checks the prefix first, then the location, and stops at the first field that is empty after
	 * trimming. For example, a prefix of "  " with location "/x" shows only the prefix message.
	 * The values are saved untrimmed, even though the check trims them.
	 */
	public void onOkPress(View v)
	{
		if(edtFileNamePrefix.getText().toString().trim().length() <= 0)
		{
			infoString = "Please enter 'Filename prefix'.";
			showDialog(DIALOG_INFO);
			return;
		}
        if(edtSaveLocation.getText().toString().trim().length() <= 0)
        {
           infoString = "Please enter Save 'In Location'.";
           showDialog(DIALOG_INFO);
           return;
        }

		// The type saved is always photo_type_choice[1], whatever the spinner shows.
		SavePhotoConfig(edtFileNamePrefix.getText().toString(), getResources().getStringArray(R.array.photo_type_choice)[1], strPhotoAttachSelected, edtSaveLocation.getText().toString());
		
		finish();
		return;
	}

	/**
	 * Choosing the second type when the per-app memory class is under 32 MB snaps the spinner back
	 * to the first entry and shows a toast. For example, a class of 24 triggers it and 32 does
	 * not. The reselection fires this listener again with position 0, which is not the second
	 * type, so it does not loop.
	 */
	public class PListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			
			strPhotTypeSelected = parent.getItemAtPosition(position).toString();
			String photoTypes[] = getResources().getStringArray(R.array.photo_type_choice);
			if (strPhotTypeSelected.equals(photoTypes[1])){

				int memory = getDeviceMemorySize();

				if (memory<32){
					spinnerPhotoType.setSelection(0);  
					Toast.makeText(context, "Due to low memory, PDF is not supported!", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}		
	}
	
	public void onCancelPress(View v)
	{
		finish();
		return;
	}
	
	private void SavePhotoConfig(String filePrefix, String photoType, String attachTo, String saveLoaction)
	{		
		photoSettings.filenamePrefix = filePrefix;
		photoSettings.photoAttach = attachTo;
		photoSettings.photoType = photoType;
		photoSettings.photoLocation = saveLoaction;	
		Utility.SetPhotoSetting(photoSettings, mySharedPreferences);		
	}
	
	/**
	 * Returns ActivityManager.getMemoryClass, the per-app heap limit in megabytes, not the
	 * device's total memory.
	 */
	private int getDeviceMemorySize()
	{
		ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);	

		int memoryClassMb = actManager.getMemoryClass();
				
		Log.i("WhizCapture", "Available memory on device>>>>>>>>>>>>>>>" + memoryClassMb);	
		
		return memoryClassMb;	
	}

}
