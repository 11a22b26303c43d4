/*
 * Lets the user edit the recipient address. The field is pre-filled from the email_id intent
 * extra; OK saves the trimmed text under recepients_email_id in the app preferences and closes,
 * and cancel closes without saving. Ads load when supported.
 */
package com.talbemex.scanpdf2mail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RecepientEmailDialogActivity extends AppCompatActivity {
	EditText edtRecepEmail;

	private AdView adView;	

	private AdSinglton adSinglton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_recepientsemail);
		setTitle("Recepient Settings");
		
		String sRecepEmailId = getIntent().getStringExtra("email_id");
		edtRecepEmail = (EditText) findViewById(R.id.txtRecepEmail);
		edtRecepEmail.setText(sRecepEmailId);
		
		if(Utility.GOOGLE_ADS_SUPPORTED)
		{
			adView = (AdView) this.findViewById(R.id.adviewConfigureRecepientsEmail);
			AdRequest adRequest = new AdRequest.Builder().build();		
			adView.loadAd(adRequest);			
		}

		if(Utility.GOOGLE_ADS_SUPPORTED)
		{
			adSinglton = AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(RecepientEmailDialogActivity.this);
		}
	}

	public void onOkPres(View aView) {
		// Surrounding spaces are trimmed; an empty field is saved as an empty string.
		String sRecepEmail = edtRecepEmail.getText().toString().trim();
		
		SaveRecepEmailInfo(sRecepEmail);
		finish();		
	}
	
	public void onCancelPress(View aView) {		
		finish();		
	}

	private void SaveRecepEmailInfo(String sRecepEmail) {
		SharedPreferences mySharedPreferences = getSharedPreferences(Utility.WHIZCAPTIURE_PREF,MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("recepients_email_id", sRecepEmail);
		// commit writes synchronously, so the value is stored before finish returns to the
		// previous screen.
		editor.commit();
	}
}
