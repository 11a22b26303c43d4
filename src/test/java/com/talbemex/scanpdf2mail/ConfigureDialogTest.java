/*
 * Checks where the launcher activity ConfigureDialog leads. Robolectric records the intent each
 * activity starts; the tests either build the next activity from it or compare its class name.
 * Whether mail settings are saved in the app's preferences decides the target.
 */
package com.talbemex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens Mail Settings on a first run, the capture screen once mail is set. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureDialogTest {

	@Test
	public void firstRunOpensMailSettingsWithHelp() {
		// On a first start no mail settings are saved, so the next started activity is the
		// settings screen, which opens with its Help dialog.
		ConfigureDialog launcher = Robolectric.setupActivity(ConfigureDialog.class);
		SettingsDialogActivity settings = Robolectric.buildActivity(SettingsDialogActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		assertEquals("Mail Settings", settings.getTitle());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals("Help", shadowOf(help).getTitle());
	}

	@Test
	public void savedMailSettingsOpenCaptureAndFinish() {
		// Host, port, own address and password are written before launch; with these the launcher
		// starts capture and finishes itself.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Context.MODE_PRIVATE)
				.edit().putString(Utility.EMAIL_HOSTNAME_FIELD, "127.0.0.1").putString(Utility.EMAIL_HOSTPORT_FIELD, "2525")
				.putString(Utility.SELF_EMAIL_UNAME_FIELD, "me@localhost").putString(Utility.SELF_EMAIL_PWD_FIELD, "pw").commit();
		ConfigureDialog launcher = Robolectric.setupActivity(ConfigureDialog.class);
		assertEquals(WhizCaptureActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	/** Banner and interstitial calls reach the ad stand-in; nothing shows and the screen works. */
	@Test
	public void adsShowNothing() {
		// The static flag is set before the activity is created; with it set, the screen shows its
		// own layout with the ad view and the photo button used below.
		Utility.bConfigureMenuPressed = true;
		ConfigureDialog configure = Robolectric.setupActivity(ConfigureDialog.class);
		assertTrue(configure.findViewById(R.id.adviewConfigure) instanceof AdView);
		AdSinglton.getInstance(configure).displayInterstitial(configure);
		// Idling the main looper gives any dialog the interstitial posts a chance to show; none
		// does.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// The photo settings button opens the file settings screen.
		configure.findViewById(R.id.photo_configure_button).performClick();
		assertEquals(FileSettingsDialogActivity.class.getName(),
				shadowOf(configure).getNextStartedActivity().getComponent().getClassName());
	}
}
