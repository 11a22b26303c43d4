/*
 * Lets the user set up outgoing mail: a spinner picks Gmail, Yahoo or another provider, host and
 * port are filled from that provider's string array, and the sender is either a chosen Google
 * account or a typed address and password. onCreate reads the stored PhotoSetting and preferences,
 * sets the spinner and field visibility from the saved address, and wires the listeners. The
 * spinner listener, the account-picker result and the OK handler all share photoSettings,
 * isGmaill, flag and settings. onOkPress checks the fields in order, reports problems through the
 * info dialog whose text comes from infoString, and writes the values back with
 * Utility.SetPhotoSetting before finishing.
 */
package com.talbemex.scanpdf2mail;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;

public class SettingsDialogActivity extends AppCompatActivity  {
	
	public static final int DIALOG_INFO = 1;
	/**
	 * Message for the DIALOG_INFO dialog; it is set just before showDialog and applied again in
	 * onPrepareDialog, because a managed dialog is built only once.
	 */
	String infoString = "";
	
	/**
	 * Request code that links the Google account picker launch to its result in onActivityResult.
	 */
	public static final int PICK_ACCOUNT_REQUEST_CODE = 2;
	private final static int DIALOG_HELP = 8;
	/**
	 * Stays false until the spinner listener has run once, so the first selection only overwrites
	 * host and port if a branch sets it or this is the first startup.
	 */
	private boolean flag = false;
	
	/**
	 * In-memory copy of the saved mail settings; it is read when the screen is built and changed
	 * when the user presses OK.
	 */
	PhotoSetting photoSettings;
	
	
	EditText edtHostName,edtPortNum;
	EditText edtEmailId,edtPwd;
	CheckBox chxPwd;
	TextView lblSelfPwd,lblSelemail,rem;
	private AdView adView;
	
	Spinner spnrSmtpServerName;
	
	private SharedPreferences mySharedPreferences;
	
	Resources res;
	private AdView adView1;
	/**
	 * Host and port pair for the chosen provider, read as index 0 for host and index 1 for port.
	 */
	String[] settings = new String[0];
	TextView emptyText ;

	TextView terms,privacy;
	
	private AdSinglton adSinglton;
	
	/**
	 * True while the Gmail path is active (account picker, no password); it is stored as
	 * is_gmail_login when the user saves.
	 */
	boolean isGmaill;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_selfemail);
		   this.setTitle("Mail Settings");
		 
		
		if(Utility.GOOGLE_ADS_SUPPORTED){
		adView = (AdView) this.findViewById(R.id.adviewConfigSelfmail);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		}
		
		if(Utility.GOOGLE_ADS_SUPPORTED)
		{
			adSinglton=AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(this);
		}
		
		// Preferences must be loaded before the views below, because the provider choice and the
		// checkbox state are read from them.
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF,MODE_PRIVATE);
		photoSettings=new PhotoSetting();
    	Utility.GetPhotoSetting(photoSettings,mySharedPreferences);
    	
		
    	
        edtHostName=(EditText)findViewById(R.id.txtHostName);
        edtPortNum=(EditText)findViewById(R.id.txtPortNum);
        edtEmailId=(EditText)findViewById(R.id.txtSelfEmail);
        edtPwd=(EditText)findViewById(R.id.txtSelfPwd);
        chxPwd=(CheckBox)findViewById(R.id.chxPwd);
        
        lblSelfPwd =(TextView)findViewById(R.id.lblSelfPwd);
        lblSelemail =(TextView)findViewById(R.id.lblSelemail);
        rem =(TextView)findViewById(R.id.rem);
        spnrSmtpServerName=(Spinner)findViewById(R.id.spnrSmtpServer);
        // create adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.server_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrSmtpServerName.setAdapter(adapter);
        emptyText = (TextView)findViewById(R.id.empty_text);
     	// An empty saved address means nothing has been configured yet, so the spinner keeps its
     	// default selection.
     	if(!photoSettings.selfEmailId.equals("")) {
     		Log.e("", "not first time");
     		
     		if(photoSettings.selfEmailId.contains("gmail") || mySharedPreferences.getBoolean("is_gmail_login", false)) {
     			spnrSmtpServerName.setSelection(0);
     			edtEmailId.setVisibility(View.GONE);
     			lblSelfPwd.setVisibility(View.GONE);
     			chxPwd.setVisibility(View.GONE);
     			edtPwd.setVisibility(View.GONE);
     			rem.setVisibility(View.GONE);
				lblSelemail.setText(photoSettings.selfEmailId);
				lblSelemail.setVisibility(View.VISIBLE);
				isGmaill=true;
     			
     			emptyText.setVisibility(View.VISIBLE);
			}
     		else if(photoSettings.selfEmailId.contains("yahoo")) {
     			spnrSmtpServerName.setSelection(1);
     			
     			edtEmailId.setVisibility(View.VISIBLE);
     			lblSelfPwd.setVisibility(View.VISIBLE);
     			chxPwd.setVisibility(View.VISIBLE);
     			edtPwd.setVisibility(View.VISIBLE);
     			rem.setVisibility(View.VISIBLE);
     			lblSelemail.setVisibility(View.GONE);
     			emptyText.setVisibility(View.GONE);
     			lblSelemail.setText("");
     			isGmaill=false;
     		}
     		else {
     			spnrSmtpServerName.setSelection(2);
     			
     			edtEmailId.setVisibility(View.VISIBLE);
     			lblSelfPwd.setVisibility(View.VISIBLE);
     			chxPwd.setVisibility(View.VISIBLE);
     			edtPwd.setVisibility(View.VISIBLE);
     			rem.setVisibility(View.VISIBLE);
     			lblSelemail.setVisibility(View.GONE);
     			emptyText.setVisibility(View.GONE);
     			lblSelemail.setText("");
     			isGmaill=false;
     		}
		}
     	else {
     		Log.e("", "first time...");
     	}
     	
     	// The remember-password option defaults to checked when it has never been stored.
     	boolean isChecked= mySharedPreferences.getBoolean("pwd_check_box",true);
   		 chxPwd.setChecked(isChecked);
     	
     	        lblSelemail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Only accounts of type "com.google" are offered, and the result comes back
					// through onActivityResult.
					Intent intent = AccountPicker.newChooseAccountIntent(null, null,
						    new String[] { "com.google" }, false, null, null, null, null);
					startActivityForResult(intent, PICK_ACCOUNT_REQUEST_CODE);
				}
			});
        
   		chxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
   	        @Override
   				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
   					 // The checkbox state is saved as soon as it changes, without waiting for OK.
   					 mySharedPreferences.edit().putBoolean("pwd_check_box",isChecked).commit();
   				}
   			});
        
        spnrSmtpServerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Branches are chosen by the item's display text, so the text in
                // R.array.server_names must match "Gmail" and "Yahoo" exactly.
                String selectedOption = parent.getItemAtPosition(pos).toString();

                res=  getResources();
                Log.e("", "setOnItemSelectedListener called");
                

                if(selectedOption.equals("Gmail")){
                	 emptyText.setVisibility(View.VISIBLE);
                	  settings=res.getStringArray(R.array.Gmail);
                	  Log.e("", "Gmail called");
                	  edtEmailId.setVisibility(View.GONE);
             			lblSelfPwd.setVisibility(View.GONE);
             			chxPwd.setVisibility(View.GONE);
             			edtPwd.setVisibility(View.GONE);
             			rem.setVisibility(View.GONE);
             			// A saved Gmail address, or a saved Gmail login, is reused; otherwise the
             			// account picker opens at once so that an address can be chosen.
             			if(photoSettings.selfEmailId!= null && (photoSettings.selfEmailId.contains("gmail") || mySharedPreferences.getBoolean("is_gmail_login", false))){
             				Log.e("", "Gmail id valid..");
                  	        edtEmailId.setText(photoSettings.selfEmailId);
                  	        lblSelemail.setText(photoSettings.selfEmailId);
                  	        lblSelemail.setVisibility(View.VISIBLE);
                  	      flag=true;
             			}
             			else {
             				Intent intent = AccountPicker.newChooseAccountIntent(null, null,
             					    new String[] { "com.google" }, false, null, null, null, null);
             					startActivityForResult(intent, PICK_ACCOUNT_REQUEST_CODE);
             					Log.e("", "Gmail empty id or not valid..");
						}
               	   
               	  isGmaill=true;
                }
                else if(selectedOption.equals("Yahoo")){
                	lblSelemail.setText("");
                	edtPwd.setText("");
                	isGmaill=false;
                	  settings=res.getStringArray(R.array.Yahoo);
                	  Log.e("", "Yahoo id ..");
                	  emptyText.setVisibility(View.GONE);
                	  edtEmailId.setVisibility(View.VISIBLE);
           			lblSelfPwd.setVisibility(View.VISIBLE);
           			chxPwd.setVisibility(View.VISIBLE);
           			edtPwd.setVisibility(View.VISIBLE);
           			rem.setVisibility(View.VISIBLE);
           			lblSelemail.setVisibility(View.GONE);
           			// Changing to Yahoo from a non-Yahoo address clears both fields, so an address
           			// from another provider is never shown under Yahoo.
           			if(!photoSettings.selfEmailId.contains("yahoo")){
           				edtEmailId.setText("");
                   		edtPwd.setText("");
           				flag=true;
           				Log.e("", "Yahoo id ..");
           			}
           			else {
           				edtEmailId.setText(photoSettings.selfEmailId);
           				edtPwd.setText(photoSettings.selfEmailPwd);
					}
                	   
                }
                else {
                	isGmaill=false;
                	lblSelemail.setText("");
                	 emptyText.setVisibility(View.GONE);
              	  settings=res.getStringArray(R.array.Others);
              	  edtEmailId.setVisibility(View.VISIBLE);
       			lblSelfPwd.setVisibility(View.VISIBLE);
       			chxPwd.setVisibility(View.VISIBLE);
       			edtPwd.setVisibility(View.VISIBLE);
       			rem.setVisibility(View.VISIBLE);
       			lblSelemail.setVisibility(View.GONE);
       			// Any Yahoo or Gmail identity is cleared when the user switches to Others, so its
       			// address is not sent through a custom server.
       			if(photoSettings.selfEmailId.contains("yahoo") || mySharedPreferences.getBoolean("is_gmail_login", false) || isGmaill){
       				edtEmailId.setText("");
               		edtPwd.setText("");
       				flag=true;
       			}
       			else {
       				edtEmailId.setText(photoSettings.selfEmailId);
					}
                }
                                
               
                // Host and port are filled from the array only once the user has really changed
                // provider, or on the first startup; on the first automatic selection the saved
                // values are kept.
                if(flag || Utility.isSettingShownOnFirstStartup){
                	edtHostName.setText(settings[0].toString());
   				    edtPortNum.setText(settings[1].toString());
                }
                flag=true;
                // The position is only stored in memory here; it is saved with the next
                // SetPhotoSetting call.
                photoSettings.selectedSmptServer=pos;
                
                
                
            }
            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
     	
    	if(Utility.showHelpOnStartup) {
    		// Help opens only when host, port, address and password are all blank after trimming.
    		if(photoSettings.smtpHostName.trim().length() <=0 && photoSettings.smtpPortNum.trim().length()<=0 && photoSettings.selfEmailId.trim().length()<=0 && photoSettings.selfEmailPwd.trim().length() <=0)
    			showDialog(DIALOG_HELP);
    	}
    	terms = (TextView) findViewById(R.id.terms);
		privacy = (TextView) findViewById(R.id.privacy);
		
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Terms and privacy pages open in HelpVideoContainer only when a network is
				// available; otherwise a short toast is shown.
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)) {
				String termsLink=getString(R.string.terms_link);
				Intent i=new Intent(SettingsDialogActivity.this, HelpVideoContainer.class);
				i.putExtra("url", termsLink);
				i.putExtra("flag", false);
				startActivity(i);
				}
				else {
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)) {
				String termsLink=getString(R.string.privacy_link);
				Intent i=new Intent(SettingsDialogActivity.this, HelpVideoContainer.class);
				i.putExtra("url", termsLink);
				i.putExtra("flag", false);
				startActivity(i);
				}
				else {
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	
    	// The saved values fill the fields last, after all the branch logic above.
    	edtHostName.setText(photoSettings.smtpHostName);
        edtPortNum.setText(photoSettings.smtpPortNum);
        edtEmailId.setText(photoSettings.selfEmailId);
        edtPwd.setText(photoSettings.selfEmailPwd);
     	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Managed dialogs are cached after their first creation, so the current infoString has to
		// be set again each time the dialog is shown.
		if(id==DIALOG_INFO)
		((AlertDialog) dialog).setMessage(infoString);
	}
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		
		switch(id)
		{
			
		case DIALOG_HELP:
			// The OK button has an empty handler, so pressing it just dismisses the dialog.
			View helpLayout = LayoutInflater.from(this).inflate(R.layout.help, null);
			return new AlertDialog.Builder(SettingsDialogActivity.this)
			.setIcon(R.drawable.help)
			.setTitle("Help")
			.setView(helpLayout) 
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.create();
		
		case DIALOG_INFO:
		
			// The info dialog carries its own banner, which is loaded only when ads are supported.
			View layout = LayoutInflater.from(this).inflate(R.layout.info_dialog_ad, null);
			
			if(Utility.GOOGLE_ADS_SUPPORTED){
			adView1=(AdView)layout.findViewById(R.id.adviewSettings);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView1.loadAd(adRequest);
			}
			Log.d("DIALOG_INFO", "load ad banner");
			builder=  new AlertDialog.Builder(this);
			builder.setTitle("Information");
			builder.setIcon(R.drawable.info);
			builder.setMessage(infoString);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.setView(layout);
			return builder.create();
			
        
		default:
			return null;
			
		}
	}
	
	public void onOkPress(View v) {
		// Checks go in order: host, port, then address. Only the first missing field is reported,
		// and nothing is saved.
		if(edtHostName.getText().toString().trim().length() <=0) {
			infoString="Please enter Outgoing Mail Server(SMTP).";
			showDialog(DIALOG_INFO);
		}
		else if(edtPortNum.getText().toString().trim().length() <=0) {
			infoString="Please enter Port#.";
			showDialog(DIALOG_INFO);
		}
		else if(edtEmailId.getText().toString().trim().length() <=0) {
			
			// With a saved Gmail login the address comes from the account picker, so the prompt
			// asks the user to choose an address instead of typing one.
			if(mySharedPreferences.getBoolean("is_gmail_login", false))
			infoString="Please Choose E-mail Id.";
			else 
				infoString="Please enter E-mail Id.";		
			showDialog(DIALOG_INFO);
		}
		else {
			
			// This runs before the password check, so the first-startup state is cleared even if
			// saving is then refused for a missing password.
			Utility.isSettingShownOnFirstStartup=false; //1st time completed
			
			// The recipient is set to the sender address only when no recipient was saved yet.
			if(photoSettings.recepEmailId.trim().length() ==0)
				SaveRecepEmailInfo(edtEmailId.getText().toString());
				
			if(chxPwd.isChecked()) {
				
			// A password is required only when remember-password is checked and the account is not
			// Gmail; Gmail saves even with an empty password field.
			if(edtPwd.getText().toString().trim().length() <=0 && !isGmaill) {
				infoString="Please enter Password.";
				showDialog(DIALOG_INFO);
				}
			else {
				SaveSelfEmailInfo(edtHostName.getText().toString(), edtPortNum.getText().toString(),edtEmailId.getText().toString(),edtPwd.getText().toString());
				finish();
				}
			}
			else {
				Log.e("", "password not saved....");
				// With the box unchecked the password is saved as an empty string and the checkbox
				// state is stored as false.
				SaveSelfEmailInfo(edtHostName.getText().toString(), edtPortNum.getText().toString(),edtEmailId.getText().toString(),"");
				
				 SharedPreferences.Editor mySharedPreferencesEditor = mySharedPreferences.edit();
			        mySharedPreferencesEditor.putBoolean("pwd_check_box",false);
			        mySharedPreferencesEditor.commit();

				finish();
			}
			
		}
	}
	public void onCancelPress(View v) {
		finish();
		
	}
	
	private void SaveSelfEmailInfo(String smtpHost,String portnum,String emailId,String pwd) {
		
		Log.e("", "SaveSelfEmailInfo called");
		photoSettings.smtpHostName=smtpHost;
		photoSettings.smtpPortNum=portnum;
		photoSettings.selfEmailId=emailId;
		photoSettings.selfEmailPwd=pwd;
		
		// is_gmail_login records the current path, which onCreate and the spinner listener use the
		// next time to choose the Gmail layout.
		mySharedPreferences.edit().putBoolean("is_gmail_login", isGmaill).commit();
		Utility.SetPhotoSetting(photoSettings,mySharedPreferences);
		
	}
	
	private void SaveRecepEmailInfo(String emailId) {
		// Only the recipient field is changed, but the whole settings object is written back.
		photoSettings.recepEmailId=emailId;
		Utility.SetPhotoSetting(photoSettings,mySharedPreferences);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	  // The result data is read only for a successful pick; a cancelled picker can return no
	  // Intent.
	  if (requestCode == PICK_ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK) {
	      String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	      edtEmailId.setText(accountName);
	      lblSelemail.setVisibility(View.VISIBLE);
	      // The label shows the account name after two leading spaces and in black, in contrast to
	      // the red prompt shown when no account is chosen.
	      lblSelemail.setText("  "+accountName);
	      lblSelemail.setTextColor(Color.BLACK);
	      res=  getResources();
	      settings=res.getStringArray(R.array.Gmail);
	      edtHostName.setText(settings[0].toString());
	      edtPortNum.setText(settings[1].toString());
	    }
	  
	  else {
		  // Gmail host and port are filled in even when the picker is cancelled, because this path
		  // is reached only from the Gmail choice.
		  res=  getResources();
		  settings=res.getStringArray(R.array.Gmail);
       	 edtHostName.setText(settings[0].toString());
       	 edtPortNum.setText(settings[1].toString());
       	 if(!lblSelemail.getText().toString().contains("com")) {
				lblSelemail.setText("  Click here to choose email id.");
				lblSelemail.setVisibility(View.VISIBLE);
				lblSelemail.setTextColor(Color.RED);
				edtEmailId.setText("");
			}
	}
		
	}
	

	
}
