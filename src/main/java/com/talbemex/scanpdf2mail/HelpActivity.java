/*
 * Shows the help screen by inflating the help layout when the activity is created.
 */
package com.talbemex.scanpdf2mail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity 
{

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// Inflate the layout
		setContentView (R.layout.help);
		
		
	}

}
