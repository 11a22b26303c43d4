/*
 * An entry activity that loads the saved PhotoSetting, starts ads, asks for missing permissions
 * and wires three buttons to the file, sender-email and recipient settings screens. Unless
 * Utility.bConfigureMenuPressed is set, onCreate then decides where to go. When the SMTP host,
 * port, sender address and password are all blank, it opens SettingsDialogActivity and marks
 * isSettingShownOnFirstStartup; otherwise it opens WhizCaptureActivity and finishes. The flag is
 * cleared at the end of onCreate, and onResume reloads the settings so edits made in the child
 * screens are seen here.
 */
package com.talbemex.scanpdf2mail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ConfigureDialog extends Activity {

	String TAG = "ConfigureDialog";
	Spinner 	spinnerPhotoType;
	ArrayAdapter<CharSequence> adapterPhotoType;
	String		strPhotTypeSelected;
	String      strPhotoAttachSelected;
    SharedPreferences mySharedPreferences;
    Context context;
	PhotoSetting	aPhotoSetting;
	private static final int DIALOG_RECIPENT_EMAIL= 3;
	private static final int DIALOG_DROPBOX= 5;
	private static final int DIALOG_FACEBOOK= 6;
	private static final int DIALOG_GOOGLE= 7;
	private static final int DIALOG_HELP= 8;
	private ProgressDialog	mProgressDialog;
	private static final int MAX_PROGRESS = 100;
	private int	mProgress;
	private Handler mProgressHandler;
	private AdSinglton adSinglton;
	private AdView adView;
	/**
	 * Request code for the permission prompt; not assigned in this class, so it keeps the int
	 * default 0.
	 */
	int MY_PERMISSIONS_REQUEST_ACCOUNTS;

	/**
	 * The cases fall through, so DIALOG_DROPBOX, DIALOG_FACEBOOK, DIALOG_GOOGLE and DIALOG_HELP
	 * all build the same help dialog from R.layout.help; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
			case DIALOG_DROPBOX:
				case DIALOG_FACEBOOK:
					case DIALOG_GOOGLE:
						case DIALOG_HELP:
									LayoutInflater factory = LayoutInflater.from(this);
							        final View helpView = factory.inflate(R.layout.help, null);
							        return new AlertDialog.Builder(this)
						            .setIcon(R.drawable.help)
						            .setTitle("Help")    
						            .setView(helpView)
						            .setPositiveButton(
						            R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						                // Empty listener; the AlertDialog closes itself when the
						                // button is pressed.
						                public void onClick(DialogInterface dialog, int whichButton) {
						                	
						                }
						            })
						            .create();
			}
		return dialog;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
        // Reset on each launch; set to true below only when the settings screen is opened
        // automatically.
        Utility.isSettingShownOnFirstStartup=false;
        Utility.showHelpOnStartup=true;
        Log.i("WhizCapture:", "ConfigureDialog Activity launched!");

        aPhotoSetting=new PhotoSetting();
        mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Activity.MODE_PRIVATE);


		// Fills aPhotoSetting from shared preferences before the buttons and the routing check
		// below read it.
		Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);
		// Each message advances the dialog by one and reposts itself 100 ms later until mProgress
		// reaches MAX_PROGRESS, then dismisses it; a full run takes 100 steps, about ten seconds.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (mProgress >= MAX_PROGRESS) {
					mProgressDialog.dismiss();
				} else {
					mProgress++;
					mProgressDialog.incrementProgressBy(1);
					mProgressHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
        setContentView(R.layout.configure);

		// The singleton is built with the application context, and this activity is passed to
		// loadAd, which keeps it for later reloads.
		if (Utility.GOOGLE_ADS_SUPPORTED) {
			adSinglton = AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(this);
		}

		if (Utility.GOOGLE_ADS_SUPPORTED) {
			// Separate banner ad in this layout, requested on every creation, in addition to the
			// preloaded interstitial.
			adView = (AdView) findViewById(R.id.adviewConfigure);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}


        // Asked on every launch; only the permissions not yet granted are requested.
        checkAndRequestPermissions();

        adapterPhotoType=ArrayAdapter.createFromResource(
	            this, R.array.photo_type_choice, android.R.layout.simple_spinner_item);

		Button photoConfigureButton = (Button) findViewById(R.id.photo_configure_button);
		photoConfigureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfigureDialog.this,FileSettingsDialogActivity.class));
			}
		});
		Button selfConfigureButton = (Button) findViewById(R.id.self_email_configure_button);
		selfConfigureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared only on this path; onCreate sets it back to true on the next launch.
				Utility.showHelpOnStartup=false;
				startActivity(new Intent(ConfigureDialog.this,SettingsDialogActivity.class));
			}
		});

		Button recipientConfigureButton = (Button) findViewById(R.id.recipient_email_configure_button);
		recipientConfigureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendEmailIntent = new Intent(ConfigureDialog.this, RecepientEmailDialogActivity.class);
				// Hands over the recipient address loaded from preferences, which onResume
				// refreshes.
				sendEmailIntent.putExtra("email_id", aPhotoSetting.recepEmailId);
				startActivity(sendEmailIntent);
			}
		});
		// Skipped when the activity was opened from the configure menu, so the user stays on this
		// screen.
		if (!Utility.bConfigureMenuPressed){
			// Opens settings only when all four fields are blank after trimming; for example, a
			// saved host with an empty port, address and password still goes to capture.
			if (aPhotoSetting.smtpHostName.trim().length()<=0
					&& aPhotoSetting.smtpPortNum.trim().length()<=0
					&& aPhotoSetting.selfEmailId.trim().length()<=0
					&& aPhotoSetting.selfEmailPwd.trim().length()<=0){
				startActivity(new Intent(ConfigureDialog.this, SettingsDialogActivity.class));
				Utility.isSettingShownOnFirstStartup = true;
			}
			else {
			    ShowCapture();
			    // Closes this screen once capture has been started.
			    finish();
			}
		}
		// Cleared here so that onBackPressed and the next launch take the default routing.
		Utility.bConfigureMenuPressed=false;
        
	}

	@Override
	public void onBackPressed() {
		// With the flag clear, back opens capture and closes this screen; with it set, the press
		// is consumed, since super is not called.
		if (!Utility.bConfigureMenuPressed) {
			ShowCapture();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads in case a child settings screen saved new values while this one was paused.
		Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);

	}
	/**
	 * Updates the in-memory setting and writes it back, keeping both copies in step;
	 * SaveRecepEmailInfo below does the same for the recipient.
	 */
	private void SaveSelfEmailInfo(String sHostName,String sPortNum,
			String sSelfEmailId,String sSelfEmailPwd) {
		aPhotoSetting.smtpHostName=sHostName;
		aPhotoSetting.smtpPortNum=sPortNum;
		aPhotoSetting.selfEmailId=sSelfEmailId;
		aPhotoSetting.selfEmailPwd=sSelfEmailPwd;
		Utility.SetPhotoSetting(aPhotoSetting, mySharedPreferences);
	}
	private void SaveRecepEmailInfo(String sRecepEmailId){
		aPhotoSetting.recepEmailId=sRecepEmailId;
		Utility.SetPhotoSetting(aPhotoSetting, mySharedPreferences);
	}
	private void ShowCapture() {
		Intent i = new Intent(ConfigureDialog.this, WhizCaptureActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			// Handled by onCreateDialog above; showDialog creates the dialog on first use and
			// reuses it afterwards.
			showDialog(DIALOG_HELP);
			
			return true;
		default:
            return super.onOptionsItemSelected(item);
		}
		
	}
    /**
     * Collects the storage, camera and fine location permissions not yet granted and requests them
     * in a single call; returns false when a request was raised, and true when all three were
     * already granted.
     */
    private boolean checkAndRequestPermissions() {

        int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int locationPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCOUNTS);
            return false;
        }
        return true;
    }



}
