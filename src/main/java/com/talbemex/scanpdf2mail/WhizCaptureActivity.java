/*
 * Runs the camera screen: it shows a live preview, saves each captured JPEG into a ScanPdf folder
 * on external storage along with a database row, and starts the email path that checks stored
 * files and settings before handing off to MyAdActivity. Clicks and camera callbacks share fields:
 * bPhotoCapturing keeps captures from overlapping, aPhotoSetting holds settings reloaded on every
 * resume, and errMsgString carries the text for the info dialog. Dialogs go through showDialog, so
 * each is built once in onCreateDialog and DIALOG_INFO gets its message refreshed in
 * onPrepareDialog. Leaving for configuration, review or sending finishes this activity.
 */
package com.talbemex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class WhizCaptureActivity extends AppCompatActivity {
	/**
	 * Ids passed to showDialog; each selects one case in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_INFO = 1;
	private static final int DIALOG_SEND_BY = 2;
	private static final int DIALOG_HELP = 3;
	private static final int DIALOG_EXIT_APP = 4;
	private static final int DIALOG_INFO_PASSWORD = 5;
	
	final String TAG = "WhizCapture-Capture";
	
	String strSendBy = "";
	ImageButton buttonFinish;
	PhotoSetting aPhotoSetting;
	SharedPreferences mySharedPreferences;
	private ProgressDialog mProgressDialog;
	/**
	 * Text for DIALOG_INFO; every caller sets it before showDialog(DIALOG_INFO), and
	 * onPrepareDialog copies it into the reused dialog.
	 */
	String errMsgString = "";
	/**
	 * Dismisses mProgressDialog and reports the mail result; mProgressDialog is assigned only when
	 * onCreateDialog builds DIALOG_PROGRESS.
	 */
	private Handler mProgressHandler;
	boolean bSinglePhoto;
	WakeLock wl;
	/**
	 * True from takePicture until jpegCallback finishes; onResume also clears it.
	 */
	boolean bPhotoCapturing = false;
	
	private AdView adView;
	private Activity activity;
	private AdSinglton adSinglton;
	
	DBAdapter dbAdapter ;
	CVideoPreview preview;
	String lastFilepath = "";
	private EditText edTxtPwd ;

	/**
	 * After takePicture the camera stops its preview, so this restarts it before the next capture.
	 */
	void RecreatePreview()
	{
		preview.RestartPreview();
	}
	
	/**
	 * Checks run in order: an empty filename prefix, then a capture still in progress. If the
	 * preview or its camera is null, nothing happens and bPhotoCapturing stays false, so a later
	 * press can try again.
	 */
	public void DoPhotoCapture()
	{
		Log.i(TAG, "DoPhotoCapture()");
		
		if( aPhotoSetting.filenamePrefix.trim().length() == 0 )
		{
			errMsgString = "Please configure filename.";
			showDialog(DIALOG_INFO);
			return ;
		}
		if( bPhotoCapturing )
		{
			errMsgString = "Previous capture not finished, try again.";
			showDialog(DIALOG_INFO);
			return ;
		}
		if(preview!=null && preview.cameravideo!=null)
		{
			bPhotoCapturing = true ;
			Log.i(TAG, "takePicture");
			preview.cameravideo.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	/**
	 * Both callbacks are empty; only jpegCallback saves anything.
	 */
	ShutterCallback shutterCallback = new ShutterCallback() 
	{
		@Override
		public void onShutter() 
		{
		}
	};
	PictureCallback rawCallback = new PictureCallback() 
	{		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{
		}
	};
	
	/**
	 * Receives the JPEG bytes, writes them to <external storage>/ScanPdf/<GetFileName()>, and
	 * records the name, folder, byte count as a string and the current photoType. SendFile later
	 * looks rows up by that same photoType.
	 */
	PictureCallback jpegCallback  = new PictureCallback() 
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			Log.i(TAG, "Photo taken ");
			try 
			{
				File parent = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "ScanPdf");
				String filepath = "";
				// mkdir creates only this one level; if it fails, the FileOutputStream below
				// throws FileNotFoundException and the error dialog shows it.
				if (!parent.exists()) 
				{
					if (parent.mkdir()) 
					{
						Log.i("ScanPdf2Mail","dir created.");
					}
				}
				
				String fileName = GetFileName();
				filepath = parent.getAbsolutePath()+ File.separator + fileName;
				// Closing in finally releases the file even when write throws.
				FileOutputStream outStream = new FileOutputStream(filepath);
				try {
					outStream.write(data);
				} finally {
					outStream.close();
				}
				// The adapter is opened just for this insert and closed in finally.
				dbAdapter.open();
				try {
					dbAdapter.insertPhoto(fileName, parent.getAbsolutePath(),
							String.valueOf(data.length), aPhotoSetting.photoType);
				} finally {
					dbAdapter.close();
				}
				Log.i(TAG,filepath+" Photo Saved.");
				// Full path of the most recent saved photo.
				lastFilepath = filepath ;
				
				RecreatePreview();			
				bPhotoCapturing = false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			} catch (IOException e) {
				e.printStackTrace();
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			} catch (Exception e) {
				e.printStackTrace();
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			}

			finally
			{
				// Runs on every path, including errors, so the preview comes back and the capture
				// button is unlocked even when saving fails.
				RecreatePreview();
				bPhotoCapturing = false;
			}
			
		}		
	};
	
	
	 @Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "onCreate called");
		
		super.onCreate(icicle);		
		setContentView(R.layout.main);
		aPhotoSetting = new PhotoSetting();
		// Same preferences file that Utility.GetPhotoSetting reads in onResume.
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF, MODE_PRIVATE);
		
		activity = this;
		adSinglton = AdSinglton.getInstance(getApplicationContext());
		adSinglton.loadAd(this);

		dbAdapter = new DBAdapter(this.getBaseContext());
		FrameLayout previewFrame = (FrameLayout) findViewById(R.id.camerapreview);
		preview = new CVideoPreview(this);
		previewFrame.addView(preview);
		
		// Any touch on the preview asks for focus; returning true consumes the event.
		previewFrame.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				preview.doFocus();
				return true;
			}	 
		});
		
		 
		 ((ImageButton)findViewById(R.id.btnReview)).setOnClickListener(new OnClickListener()
		 {
				@Override
				public void onClick(View v) 
				{
					ShowPreview();
				}
		});		 
		 ((ImageButton) findViewById(R.id.btnCapture))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Focus is requested in the same click just before capturing.
						preview.doFocus();
						DoPhotoCapture();
					}
				});
		 ((ImageButton) findViewById(R.id.btnEmail))
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the method first, since DisplayAd later passes strSendBy on.
					strSendBy = Utility.SEND_BY_EMAIL;
					SendFile(Utility.SEND_BY_EMAIL);
				}
			});

		 
		 // SCREEN_DIM wake lock, acquired in onResume and released in onPause so the two calls
		 // stay paired.
		 PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	     wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WhizCapture-Capture");
	     	     
	     mProgressHandler = new Handler(){
	    	 @Override
	    	 public void handleMessage(Message msg) {
	    		 super.handleMessage(msg);
	    		 mProgressDialog.dismiss();
	    		 // show alert dialog depending on success or failure of mail 
	    		 if( msg.what == Utility.MAIL_SENT_SUCCESSFUL )
	    		 {	    			
	    			 errMsgString = "Mail Sent";
	    			 showDialog(DIALOG_INFO);
	    		 }
	    		 if( msg.what == Utility.MAIL_SENT_FAILED )
	    		 {
	    			errMsgString = "Mail Sent failed";
	    			showDialog(DIALOG_INFO);	    			
	    		 }
	    	 }
	     };			
	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if (keyCode == KeyEvent.KEYCODE_BACK
	             && event.getRepeatCount() == 0) {
	    	 adSinglton.displayInterstitial(this);
	    	 showDialog(DIALOG_EXIT_APP);
	         return true;
	       }
	  
	       return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu_capture, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_configure:
				ShowConfigure();
				return true;
			case R.id.help: {
				Intent myIntent = new Intent(WhizCaptureActivity.this,
						HelpActivity.class);
				startActivity(myIntent);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
	@Override
	public void onPause() 
	{
		Log.i(TAG, "on pause called");
		if (preview != null) 
		{	
			if(preview.cameravideo != null)
			{
				preview.cameravideo.stopPreview();
				preview.surfaceDestroyed(preview.getHolder());
			}			
		}
		
		wl.release();
		super.onPause();
	}
	@Override
	 public void onResume() 
	 {
		 Log.i(TAG, "Video on resume called");
		 super.onResume();
		 bPhotoCapturing = false;
		 Utility.GetPhotoSetting(aPhotoSetting,mySharedPreferences);
		 wl.acquire();
		 
	 }
	 @Override
	 public void onDestroy() {
		 Log.i(TAG, "Video onDestroy called");
		 super.onDestroy();	        
	 }	
	 
	 @Override	    	
 public Dialog onCreateDialog(int id) {
 switch (id) 
 {
 case DIALOG_PROGRESS: 
	 			mProgressDialog = new ProgressDialog(this);
	 			mProgressDialog.setTitle("Info");
	 			mProgressDialog.setMessage("Please wait.");
	 			return mProgressDialog;
	 
	case DIALOG_INFO: 
		 
		// Each info dialog carries a layout that can hold a banner ad, loaded only when
		// GOOGLE_ADS_SUPPORTED is true.
		View viewlayout = LayoutInflater.from(this).inflate(R.layout.captured_dialog_ad,null);
		 if(Utility.GOOGLE_ADS_SUPPORTED)
		 {
			 adView = (AdView) viewlayout.findViewById(R.id.adviewCaptureButton);
			 AdRequest adRequest = new AdRequest.Builder().build();
			 adView.loadAd(adRequest);
		 }
		 Log.d("DIALOG_INFO", "load ad banner");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Info");
		builder.setMessage(errMsgString);
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.setView(viewlayout);
		return builder.create();
		
	
	case DIALOG_SEND_BY:
	    // Choice index 0 is preselected but strSendBy changes only on a click, so OK falls back to
	    // email when it is still empty.
	    return new AlertDialog.Builder(this)
        .setTitle("Send by")
        .setSingleChoiceItems(R.array.photo_send_by, 0, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] arrSendBy = getResources().getStringArray(R.array.photo_send_by);
				strSendBy = arrSendBy[which];
				
			}
		})
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if( strSendBy.length() == 0 )
            		strSendBy = Utility.SEND_BY_EMAIL;
            	DisplayAd();
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
		
	// Prefills the email id and stored password, and the checkbox from PASSWORD_CHECK_BOX (default
	// true). OK saves both and calls SendFile again; because SendFile reloads preferences, a
	// password entered here passes its check, while an empty one shows this dialog again.
	case DIALOG_INFO_PASSWORD: 
		 // Set the layout for the dialog
		
		final View layout = LayoutInflater.from(this).inflate(R.layout.confirm_password_dialog_ad,null);
		TextView emailIdView = (TextView) layout.findViewById(R.id.tvTxtEmaiId);
		final EditText edTxtPwd = (EditText) layout.findViewById(R.id.edTxtPwd);
		final CheckBox chbox = (CheckBox) layout.findViewById(R.id.chbox);
		emailIdView.setTextSize(20);
		emailIdView.setText("Email Id: "+ mySharedPreferences.getString(
				Utility.SELF_EMAIL_UNAME_FIELD, ""));
		edTxtPwd.setText(mySharedPreferences.getString(
				Utility.SELF_EMAIL_PWD_FIELD, ""));
		boolean bCheckCheckBox = mySharedPreferences.getBoolean(Utility.PASSWORD_CHECK_BOX,true);
		chbox.setChecked(bCheckCheckBox);
		
		if(bCheckCheckBox)
			edTxtPwd.setEnabled(true);
		
		chbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
		AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
		passwordDialog.setTitle("Info");
		passwordDialog.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = mySharedPreferences.edit();					
						editor.putBoolean(Utility.PASSWORD_CHECK_BOX, chbox.isChecked());
						editor.putString(Utility.SELF_EMAIL_PWD_FIELD, edTxtPwd.getText().toString() );
						editor.commit();
						strSendBy = Utility.SEND_BY_EMAIL;
						SendFile(Utility.SEND_BY_EMAIL);
					}
				});
		passwordDialog.setView(layout);
		return passwordDialog.create();
	
	// Yes finishes the activity; No only dismisses the dialog.
	case DIALOG_EXIT_APP: 	
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);			
			exitDialog.setTitle("Exit");
			exitDialog.setIcon(R.drawable.info);
			exitDialog.setMessage("Do you want to exit from the app ?");
			exitDialog.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			exitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 dismissDialog(DIALOG_EXIT_APP);
				}
			});
			return exitDialog.create();
	 }    // end switch
	return null;
}

@Override
public void onPrepareDialog(int id, Dialog dialog) {
	switch(id)
	{
	case DIALOG_INFO:
		AlertDialog alert = (AlertDialog)dialog;
		alert.setMessage(errMsgString);
		break;
	}
}

	 /**
	  * Sets the shared flag, opens ConfigureDialog and finishes this activity, so returning needs
	  * a fresh start.
	  */
	 private void ShowConfigure()
	 {
		 Utility.bConfigureMenuPressed = true;
		 Intent myIntent = new Intent(WhizCaptureActivity.this, ConfigureDialog.class);
		 myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(myIntent);
		 finish();
	 }
	 private void ShowPreview()
	 {
		 Intent myIntent = new Intent(WhizCaptureActivity.this, PreviewPhoto.class);
		 myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(myIntent);
		 finish();
	 }
	 /**
	  * First pass: reads every row for the current photoType, where column 0 is the folder and
	  * column 1 the file name; rows whose file is gone are deleted and counted. For example, 3
	  * rows with 1 missing file gives iTotal 3 and iinvalidCt 1, leaving 2 to send. Only
	  * SQLiteException is caught here.
	  */
	 private void SendFile( String sendBy )
	 {
		 Cursor cursor = null;
		int iTotal = 0 ;
		int iinvalidCt = 0 ;
		
		 ArrayList<String> list = new ArrayList<String>();
		try
		{
			dbAdapter.open();
			cursor = dbAdapter.getAllImagesName(aPhotoSetting.photoType);
			 if( cursor != null )
			 {
				 iTotal = cursor.getCount();
				 if( iTotal > 0 )
				 {
					String filepath = "";
					int index = 0;
					cursor.moveToFirst();
					
					while( index < iTotal  )
					{
						filepath = cursor.getString(0)
								+ File.separator + cursor.getString(1);
						File f = new File(filepath);
						if (!f.exists()) 
						{
							iinvalidCt++ ;
							list.add(f.getName());
							Log.w(TAG,f.getName()+" does not exist on phone storage! deleting it.");
							dbAdapter.DeleteImage(f.getName(), aPhotoSetting.photoType);
						}
				    	cursor.moveToNext();					
						index++ ;
					}
				 }		
			 }
			cursor.close();
			dbAdapter.close();		
		}
		 catch( SQLiteException sqlErr )
		 {
			 sqlErr.printStackTrace();
			 if (cursor != null)
				 cursor.close();
			 dbAdapter.close();
			 errMsgString = "Error! please try again.";
				showDialog(DIALOG_INFO);
				return;
		 }
		 
		 if( ( iTotal - iinvalidCt ) == 0 )
		 {
				errMsgString = "No file to send.";
				showDialog(DIALOG_INFO);
				return;
		 }
			// Cleared before the checks below, so it stays false even when a check returns early.
			Utility.SHOW_ADS = false ;
			// Fresh settings are read so a password just saved by DIALOG_INFO_PASSWORD is seen.
			aPhotoSetting = new PhotoSetting();
			mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF,
					MODE_PRIVATE);
			Utility.GetPhotoSetting(aPhotoSetting,mySharedPreferences);
			// Checks run in order (network, SMTP host, port, own address, password, recipients),
			// and the first failure stops with its own message.
			if (!Utility.isNetworkAvailable(this.getBaseContext())) {
				errMsgString = "No network available.";
				showDialog(DIALOG_INFO);
				return;
			}
			if (aPhotoSetting.smtpHostName.trim().length() == 0) {
				errMsgString = "Please configure Outgoing Mail Server(SMTP).";
				showDialog(DIALOG_INFO);
				return;
			}
			if (aPhotoSetting.smtpPortNum.trim().length() == 0) {
				errMsgString = "Please configure port number.";
				showDialog(DIALOG_INFO);
				return;
			}

			if (aPhotoSetting.selfEmailId.trim().length() == 0) {
				errMsgString = "Please configure self email Id.";
				showDialog(DIALOG_INFO);
				return;
			}
			// An empty password asks for one unless the IS_GMAIL_LOGIN preference is set.
			if ((aPhotoSetting.selfEmailPwd.trim().length() == 0) && 
					(!mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false))) {
				showDialog(DIALOG_INFO_PASSWORD);
				adSinglton.showAdLoadNext(this, 3000L);
				return;
			}
			if (aPhotoSetting.recepEmailId.trim().length() == 0) {
				errMsgString = "Please configure at least one recipient email.";
				showDialog(DIALOG_INFO);
				return;
			}
			
			strSendBy = Utility.SEND_BY_EMAIL;
			DisplayAd();
			 
	 }
	 
	    /**
	     * Builds the name from the prefix, the date and time, and ".jpg". For example, prefix
	     * "myphoto" gives "myphoto" + 8 date digits + "_" + 6 time digits + ".jpg", 26 characters
	     * in all. "HH" is the 24-hour value, and two captures within the same second get the same
	     * name.
	     */
	    public String GetFileName() {
	        String fileName = "";
	        
	        String filenamePrefix = aPhotoSetting.filenamePrefix;
	        Log.d("TAG", "GetFileName in WhizCaptureActivity");
	        fileName = filenamePrefix
	                    + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance()).toString();
	        fileName = fileName + Utility.JPEG_EXTENSION;
	        return fileName;
	    }
	 
	 /**
	  * Passes strSendBy to MyAdActivity under the SEND_BY key and finishes this activity, so
	  * sending continues there.
	  */
	 private void DisplayAd()
	 {
				Intent myIntent = new Intent(WhizCaptureActivity.this, MyAdActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra(Utility.SEND_BY, strSendBy );
				startActivity(myIntent);
				finish();
	 }
	    
}
