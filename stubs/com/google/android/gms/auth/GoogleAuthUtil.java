package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Google sign-in service, which is not rebuilt here: it hands back a token made
 * from the account and the scope, as a signed-in phone would, and checks nothing.
 */
public class GoogleAuthUtil {

	public static String getToken(Context context, Account account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return Integer.toHexString((account.name + " " + scope).hashCode());
	}
}
