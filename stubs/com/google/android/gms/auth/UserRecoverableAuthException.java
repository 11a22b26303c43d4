package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for the Google sign-in failure that the user can mend through the intent it carries.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
