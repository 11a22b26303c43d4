package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the Google Play services helper, which is not rebuilt here: the error dialog is a
 * plain dialog naming the status code.
 */
public class GooglePlayServicesUtil {

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services is not available (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
