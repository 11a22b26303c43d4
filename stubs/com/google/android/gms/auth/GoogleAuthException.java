package com.google.android.gms.auth;

/**
 * Stand-in for the Google sign-in service's failure, which is not rebuilt here.
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
