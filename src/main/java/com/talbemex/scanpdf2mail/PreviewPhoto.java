/*
 * Shows the stored scans of the configured photo type as a numbered gallery with a large fading
 * preview, and lets the user delete one or all of them or send the selected one by mail. onCreate
 * removes database rows whose files are gone, and onResume rebuilds arImagePath from the database;
 * that list backs both the gallery adapter and the preview. Gallery selections set
 * selectedImageIndex, which the delete, preview and send steps all read. Sending checks the mail
 * settings, may first ask for a password, and then hands the chosen path to MyAdActivity. A
 * handler that receives mail results dismisses the progress dialog and reports the outcome.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewPhoto extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	public String TAG="WhizCapturePreview";

	/**
	 * Time of the last gallery selection, or of the last view setup; onItemSelected compares
	 * against it to throttle drawing.
	 */
	private Date previousTimeStamp ;
	ImageAdapter aImageAdapter;
	/**
	 * Stays -1 until the gallery reports a selection; it is used as an index into arImagePath.
	 */
	public int selectedImageIndex = -1;
	PhotoSetting aPhotoSetting;
	private ImageSwitcher mSwitcher;
	SharedPreferences mySharedPreferences;
	DBAdapter dbAdapter;
	Gallery g;

	/**
	 * Full paths, built as folder plus separator plus file name from the database. The list is
	 * rebuilt in onResume and shared by the adapter, the preview and the delete and send steps.
	 */
	private ArrayList<String> arImagePath;
	private ProgressDialog mProgressDialog;

	/**
	 * Text for DIALOG_INFO. It must be set before showDialog, because onPrepareDialog copies it
	 * into the cached dialog each time it is shown.
	 */
	String errMsgString = "";

	private static final int DIALOG_SEND_BY = 2;
	String strSendBy = "";

	/**
	 * Holds the pending delayed draw; each new selection cancels it so only the latest one fires.
	 */
	Timer timer;
	private AdView adView;	

	private AdSinglton adSinglton;

	private Handler mProgressHandler;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_PROGRESS = 0;
	private final int DIALOG_INFO = 1;

	private final int DIALOG_INFO_PASSWORD=3;

	boolean bMailSent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate..");
		System.gc();

		adSinglton = AdSinglton.getInstance(getApplicationContext());

		aPhotoSetting = new PhotoSetting();
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF,MODE_PRIVATE);
		Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);
		try
		{
			dbAdapter = new DBAdapter(getBaseContext());
			arImagePath = new ArrayList<String>();

			dbAdapter.open();

			// Each row gives the folder in column 0 and the file name in column 1.
			Cursor aCursor = dbAdapter.getAllImagesName(aPhotoSetting.photoType);
			if(aCursor!=null){
				int record_num = aCursor.getCount();
				aCursor.moveToFirst();
				for(int i=0; i<record_num; i++)
				{
					String imagePath = aCursor.getString(0)
							+ File.separator + aCursor.getString(1);
					File aFile = new File(imagePath);
					// A row whose file no longer exists is removed here, so the list that onResume
					// builds from the same query does not include it.
					if(!aFile.exists())
					{
						dbAdapter.DeleteImage(aCursor.getString(1), aPhotoSetting.photoType);
						Log.w(TAG, imagePath+ " does not exist on phone storage! deleting it from DB");
					}
					Log.i(TAG, aCursor.getString(1));
					aCursor.moveToNext();
				}
				// The toast appears only when the table had no rows at all; a list that becomes
				// empty only after the pruning above is not announced.
				if(record_num==0)
					Toast.makeText(this, "No file found!", Toast.LENGTH_SHORT).show();
			}
			aCursor.close();
			dbAdapter.close();			
		}
		catch(Exception err)
		{
			errMsgString = err.toString();
			showDialog(DIALOG_INFO);
		}

		// Must run before setContentView, which SetupView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SetupView();

		// Created on the UI thread. On success it reports the result and deletes the current
		// selection through DeletePhoto; on failure it only reports.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mProgressDialog.dismiss();
				if(msg.what == Utility.MAIL_SENT_SUCCESSFUL)
				{				
					errMsgString = "Mail Sent";
					showDialog(DIALOG_INFO);	
					DeletePhoto();
				}

				if(msg.what == Utility.MAIL_SENT_FAILED)
				{
					errMsgString = "Mail Sent failed";
					showDialog(DIALOG_INFO);				
				}
			}
		};	

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		SetupView();		

	}

	public void SetupView()
	{
		// Resetting the timestamp means a selection within one second of setup is drawn on the 500
		// ms timer rather than at once.
		previousTimeStamp = new Date();

		setContentView(R.layout.preview_image);


		// Loads the layout banner; AdSinglton separately loads its own ad.
		if(Utility.GOOGLE_ADS_SUPPORTED)
		{
			adView = (AdView) this.findViewById(R.id.adviewPreviewImage);
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);			
		}

		if(Utility.GOOGLE_ADS_SUPPORTED)
		{
			adSinglton = AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(PreviewPhoto.this);
		}
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));			

		try
		{	
			// Any failure while wiring the gallery is only logged.
			aImageAdapter = new ImageAdapter(this);
			
			g = (Gallery) findViewById(R.id.gallery);
			g.setAdapter(aImageAdapter);
			g.setOnItemSelectedListener(this);
	        g.setSpacing(2);
			mSwitcher.setImageDrawable(null);			
		}
		catch(Exception ex)
		{
			Log.i(TAG, ex.toString());
		}
		

		Button btnDelete = (Button)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() 
		{		        
			public void onClick(View view) 
			{
				DeletePhoto();
			}
		});

		Button btnDeleteAll = (Button)findViewById(R.id.btnDeleteAll);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() 
		{		        
			public void onClick(View view) 
			{
				DeleteAllPhoto();
			}
		});

		Button btnPreviewSend = (Button)findViewById(R.id.btnPreviewSend);
		btnPreviewSend.setOnClickListener(new View.OnClickListener() 
		{		        
			public void onClick(View view) 
			{
				// This button skips the send-by chooser and always sends by Email.
				strSendBy ="Email";
				SendFile("Email");
			}
		});		
	}

	/**
	 * Each item is the inflated icon layout showing a 1-based number; no thumbnail is loaded. The
	 * item count follows the size of arImagePath.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;


		public ImageAdapter(Context context) {
			mContext = context;
		}	


		public int getCount() {
			return arImagePath.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) 
			{
				LayoutInflater mInflater = LayoutInflater.from(mContext);  
				convertView = mInflater.inflate(R.layout.icon, null);
				TextView aTextView = (TextView)convertView.findViewById(R.id.txtCaption);
				aTextView.setText(Integer.toString(position+1));				
			}			
			return (convertView);
		}		
	}	
	
	
	@Override
	public void onBackPressed() {

		Log.i(TAG, "WhizCaptureActivity Start");
		startActivity(new Intent(this, WhizCaptureActivity.class));
		finish();
	}

	@Override
	public Dialog onCreateDialog(int id) 
	{	
		switch(id) 
		{
		case DIALOG_PROGRESS:
			// The handler dismisses the dialog stored here.
			mProgressDialog = new ProgressDialog(PreviewPhoto.this);
			mProgressDialog.setTitle("Info");
			mProgressDialog.setMessage("Please wait.");

			return mProgressDialog;

		case DIALOG_INFO:


			// The info dialog shows the message with an ad banner view beneath it.
			LayoutInflater factory = LayoutInflater.from(this);
			View infoView = factory.inflate(R.layout.captured_dialog_ad , null);

			if(Utility.GOOGLE_ADS_SUPPORTED)
			{
				adView = (AdView) infoView.findViewById(R.id.adviewCaptureButton);
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);			
			}
			
			Log.d("DIALOG_INFO", "load ad banner");

			AlertDialog.Builder aAlertDialog = new AlertDialog.Builder(this);	

			aAlertDialog.setTitle("Info");
			aAlertDialog.setMessage(errMsgString);			
			aAlertDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() 
					{
				public void onClick(DialogInterface dialog, int whichButton) 
				{

				}
					});
			aAlertDialog.setView(infoView);		
			return aAlertDialog.create();


		case DIALOG_SEND_BY:

			return new AlertDialog.Builder(this)
			.setTitle("Send by")
			.setSingleChoiceItems(R.array.photo_send_by, 0, new DialogInterface.OnClickListener() 
			{

				public void onClick(DialogInterface dialog, int which) 
				{
					Resources aResources = getResources();
					String []strSendByArrayValue  = aResources.getStringArray(R.array.photo_send_by);
					strSendBy= strSendByArrayValue[which];
				}
			})			

			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					if(strSendBy.length()==0)
						strSendBy = "Email";

					DisplayAd();
				}
			})

			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{								
				}
			})
			.create();

		/* Password prompt dialog */
		case DIALOG_INFO_PASSWORD:
			// Shows the saved email id and pre-fills the saved password. The checkbox starts from
			// pwd_check_box, which defaults to true.
			factory = LayoutInflater.from(this);
			infoView = factory.inflate(R.layout.confirm_password_dialog_ad, null);
			TextView emailIdView = (TextView) infoView.findViewById(R.id.tvTxtEmaiId);
			final EditText edTxtPwd = (EditText) infoView.findViewById(R.id.edTxtPwd);
			final CheckBox chbox =(CheckBox) infoView.findViewById(R.id.chbox);
			
			emailIdView.setTextSize(20);
			emailIdView.setText("Email Id: "+mySharedPreferences.getString("self_email_id", ""));
			edTxtPwd.setText(mySharedPreferences.getString("self_email_pwd",""));

			boolean bCheckCheckBox=mySharedPreferences.getBoolean("pwd_check_box", true);
			chbox.setChecked(bCheckCheckBox);
			if(bCheckCheckBox)
				edTxtPwd.setEnabled(true);

			chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

				}

			});


			aAlertDialog = new AlertDialog.Builder(this);	

			aAlertDialog.setTitle("Info");

			aAlertDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() 
					{
				public void onClick(DialogInterface dialog, int whichButton) {
					// Saves the checkbox state and the typed password, then retries SendFile,
					// which reloads the settings from preferences.
					SharedPreferences.Editor editor = mySharedPreferences.edit();


					editor.putBoolean("pwd_check_box", chbox.isChecked() );

					editor.putString("self_email_pwd",edTxtPwd.getText().toString() );
					editor.commit();
					strSendBy ="Email";					
					SendFile("Email");

				}
					});


			aAlertDialog.setView(infoView);		
			return aAlertDialog.create();

		default:
			break;
		}
		return null;       	
	}

	public void onResume()
	{
		Log.i(TAG, "Video on resume called");
		super.onResume();

		arImagePath.clear();

		dbAdapter.open();
		Cursor aCursor = dbAdapter.getAllImagesName(aPhotoSetting.photoType);
		if(aCursor!=null){
			int record_num = aCursor.getCount();
			if(record_num>0)
			{

				// A fresh cursor sits before the first row, so moveToNext at the top of each pass
				// reaches row i.
				for(int i=0; i<record_num; i++)
				{
					aCursor.moveToNext();
					String imagePath = aCursor.getString(0)
							+ File.separator + aCursor.getString(1);
					arImagePath.add(imagePath);					
				}
			}
			aCursor.close();
		}
		// Tells the gallery that the list has been rebuilt.
		aImageAdapter.notifyDataSetChanged();		
		
		dbAdapter.close();				
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_INFO) {
			final AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(errMsgString);
		}
	}	

	public void onItemSelected(AdapterView parent, View v, int position, long id) 
	{
			if(timer!=null)
				timer.cancel();
			
			Date curTime = new Date();
			selectedImageIndex = position;
			// Draw right away unless selections change faster than once a second; then draw after a short delay
			if(previousTimeStamp.getTime() + 1000 <= curTime.getTime())
			{
				drawImageInImageSwitcher();
				Log.i(TAG, "image drawing for "+(position+1));
			}
			else
			{
				timer = new Timer();
				// The task runs on the timer's thread, so the view update is posted to the UI
				// thread.
				timer.schedule(new TimerTask()
				{

					@Override
					public void run() 
					{
						runOnUiThread(new Runnable() 
						{
							public void run() {
								drawImageInImageSwitcher();								
							}
						});
						
						Log.i(TAG, "Timer image draw "+(selectedImageIndex+1));
					}
					
				}, 500);
			}
			previousTimeStamp = curTime;
	}
	
	private void drawImageInImageSwitcher() {
		// Decodes the whole file on each call. An OutOfMemoryError is caught and leaves the
		// previous preview in place. The size check skips an index past the end of the list.
		long freeMemory  = Runtime.getRuntime().freeMemory();
		Log.d(TAG, "Available memory "+ (freeMemory/1024) + " KB");
		try{
			if(arImagePath.size() > selectedImageIndex)
				mSwitcher.setImageDrawable(Drawable.createFromPath(arImagePath.get(selectedImageIndex)));
		}catch(java.lang.OutOfMemoryError e )
		{
			e.printStackTrace();
		}
	}

	public void onNothingSelected(AdapterView parent) {
		mSwitcher.setImageDrawable(null);
	}

	/**
	 * Factory for the ImageSwitcher's child views: a black background with the image fitted to the
	 * centre of the full frame.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));		
		return i;
	}

	public boolean CheckValidationForDeletion()
	{
		if (arImagePath.size()==0)
		{
			errMsgString = "No file to delete.";
			showDialog(DIALOG_INFO);
			return false;
		}
		return true;
	}

	public void DeletePhoto() 
	{
		if(CheckValidationForDeletion())
		{
			String imagePath = arImagePath.get(selectedImageIndex);

			// The database key is the text after the last '/'; for example, "/sdcard/Scans/a.jpg"
			// gives "a.jpg".
			String imageName = imagePath.split("/")[imagePath.split("/").length-1];


			try 
			{
				File outFile = new File(imagePath);
				// The database row and the list entry are removed only when the file itself was
				// deleted.
				if (outFile.delete()) 
				{

					Log.i(TAG, outFile.getName() + " deleted from memory");
					dbAdapter.open();
					dbAdapter.DeleteImage(imageName, aPhotoSetting.photoType);
					dbAdapter.close();

					arImagePath.remove(selectedImageIndex);					
					aImageAdapter.notifyDataSetChanged();

					Toast.makeText(getBaseContext(), "Deleted.", Toast.LENGTH_LONG).show();


					// After removal, the next image moves into the same index and is shown. If the
					// deleted image was the last one, the preview is left unchanged.
					if(arImagePath.size() > selectedImageIndex)
						try{
							mSwitcher.setImageDrawable(Drawable.createFromPath(arImagePath.get(selectedImageIndex)));
						}catch(java.lang.OutOfMemoryError e )
						{
							e.printStackTrace();
						}


					/* ............. delete pdf file */
					if(aPhotoSetting.photoType.equals("Pdf"))
					{
						// For Pdf scans a companion file shares the name with a .pdf ending; for
						// example, a.jpg becomes a.pdf. The pattern is anchored at the end, so a
						// path not ending in .jpg is left as is.
						File outPdfFile = new File(imagePath.replaceAll("\\.jpg$" , ".pdf"));
						if(outPdfFile.delete())
							Log.i(TAG, outPdfFile.getName() + " deleted from memory");
					}
				}
			} 
			catch (Exception err) 
			{				
				err.printStackTrace();
			}
		}
	}

	public void DeleteAllPhoto() 
	{
		if(CheckValidationForDeletion())
		{
			dbAdapter.open();	

			for(int i=0; i<arImagePath.size(); i++)
			{
				try 
				{


					String imagePath = arImagePath.get(i);
					String imageName = imagePath.split("/")[imagePath.split("/").length-1];

					File outFile = new File(imagePath);
					if (outFile.delete()) 
					{
						Log.i(TAG, outFile.getName() + " deleted from memory");

						dbAdapter.DeleteImage(imageName, aPhotoSetting.photoType);
					}

					/* ............. delete pdf file */
					if(aPhotoSetting.photoType.equals("Pdf"))
					{
						File outPdfFile = new File(imagePath.replaceAll("\\.jpg$" , ".pdf"));
						if(outPdfFile.delete())
							Log.i(TAG, outPdfFile.getName() + " deleted from memory");
					}
				} 
				catch (Exception err) 
				{				
					err.printStackTrace();
					break;
				}
			}
			arImagePath.clear();
			dbAdapter.close();
			aImageAdapter.notifyDataSetChanged();
			Toast.makeText(getBaseContext(), "Deleted.", Toast.LENGTH_LONG).show();
		}
	}

	private void DisplayAd()
	{
		Utility.previewImageIndex = selectedImageIndex;
		Intent aIntent = new Intent(this, MyAdActivity.class);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aIntent.putExtra(Utility.MAIL_FILEPATH, arImagePath.get(selectedImageIndex));
		aIntent.putExtra(Utility.SEND_BY, strSendBy);
		startActivity(aIntent);

		finish();
	}

	public void SendFile(String sSendBy)
	{		
		aPhotoSetting = new PhotoSetting();
		mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF,MODE_PRIVATE);
		Utility.GetPhotoSetting(aPhotoSetting, mySharedPreferences);
		if(!Utility.isNetworkAvailable(getBaseContext()))
		{
			errMsgString = "No network available.";
			showDialog(DIALOG_INFO);
		}
		else if(aPhotoSetting.smtpHostName.trim().length() == 0)
		{
			errMsgString = "Please configure Outgoing Mail Server(SMTP).";
			showDialog(DIALOG_INFO);
		}		
		else if(aPhotoSetting.smtpPortNum.trim().length() == 0)
		{
			errMsgString = "Please configure port number.";
			showDialog(DIALOG_INFO);
		}		
		else if(aPhotoSetting.selfEmailId.trim().length() == 0)
		{
			errMsgString = "Please configure self email Id.";
			showDialog(DIALOG_INFO);
		}
		else if(aPhotoSetting.selfEmailPwd.trim().length() == 0 && mySharedPreferences.getBoolean("is_gmail_login", false)==false)
		{	

			// Asks for the missing password and also has adSinglton show an ad.
			showDialog(DIALOG_INFO_PASSWORD);
			
			adSinglton.showAdLoadNext(this, 3000);
			
		}
		else if(aPhotoSetting.recepEmailId.trim().length() == 0)
		{
			errMsgString = "Please configure at least one recipient email.";
			showDialog(DIALOG_INFO);
		}

		else if(arImagePath.size() ==0)
		{
			errMsgString = "No file to send.";
			showDialog(DIALOG_INFO);
		}		
		else
		{
			strSendBy ="Email";
			DisplayAd();
		}
	}
}
