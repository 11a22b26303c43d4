/*
 * Drives the mail, file, FTP, recipient, configure and help screens under Robolectric as a user
 * would: it types into fields, presses OK, Cancel or menu items, and checks the dialogs, toasts
 * and started intents that result. Saved values are read back from the app's shared preferences,
 * either directly through prefs() or through Utility.GetPhotoSetting. okMessage is the shared step
 * for validation: it presses, lets the main looper run, reads the info dialog and removes it so
 * the next press can show a fresh one.
 */
package com.talbemex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings, configure and help screens, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Opens the same private preference file the screens write, so a test can seed values before a
	 * screen starts (as at 136) and read what OK stored.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Context.MODE_PRIVATE);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the field's current text as a String, so an empty field compares equal to "".
	 */
	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Presses OK and returns the message of the info dialog (id 1) that it shows. The host calls
	 * onPrepareDialog only when it creates a dialog, so the dialog is removed after each reading.
	 */
	static String okMessage(Activity activity, Runnable ok) {
		ok.run();
		// Runs posted main-looper work so the dialog shown by the press exists before the latest
		// dialog is fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the press showed no dialog, for example if it finished the screen instead.
		assertTrue(dialog.isShowing());
		activity.removeDialog(1);
		// The dialog object is still held, so its message stays readable after removeDialog.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static SettingsDialogActivity mailSettings() {
		// setupActivity takes the screen through create, start and resume and makes it visible.
		return Robolectric.setupActivity(SettingsDialogActivity.class);
	}

	static void select(SettingsDialogActivity settings, int position) {
		((Spinner) settings.findViewById(R.id.spnrSmtpServer)).setSelection(position);
		// Spinner selection callbacks arrive through the main looper, so this idle lets the host
		// and port fields update before they are asserted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mailSettingsCheckInOrderThenSave() {
		SettingsDialogActivity settings = mailSettings();
		// Position 1 fills the Yahoo host and port 587, and position 2 clears the host for hand
		// entry, as the next asserts show.
		select(settings, 1);
		assertEquals("smtp.mail.yahoo.com", text(settings, R.id.txtHostName));
		assertEquals("587", text(settings, R.id.txtPortNum));
		select(settings, 2);
		assertEquals("", text(settings, R.id.txtHostName));
		// Each press stops at the first empty field in order (host, port, address, password), so
		// each message appears only after the fields before it are filled.
		assertEquals("Please enter Outgoing Mail Server(SMTP).", okMessage(settings, () -> settings.onOkPress(null)));
		type(settings, R.id.txtHostName, "127.0.0.1");
		assertEquals("Please enter Port#.", okMessage(settings, () -> settings.onOkPress(null)));
		type(settings, R.id.txtPortNum, "2525");
		assertEquals("Please enter E-mail Id.", okMessage(settings, () -> settings.onOkPress(null)));
		type(settings, R.id.txtSelfEmail, "me@localhost");
		assertEquals("Please enter Password.", okMessage(settings, () -> settings.onOkPress(null)));
		type(settings, R.id.txtSelfPwd, "secret");
		settings.onOkPress(null);
		assertTrue(settings.isFinishing());
		PhotoSetting saved = new PhotoSetting();
		Utility.GetPhotoSetting(saved, prefs());
		assertEquals("127.0.0.1", saved.smtpHostName);
		assertEquals("2525", saved.smtpPortNum);
		assertEquals("me@localhost", saved.selfEmailId);
		assertEquals("secret", saved.selfEmailPwd);
		// The saved recipient equals the sender address, although no recipient was typed on this
		// screen.
		assertEquals("me@localhost", saved.recepEmailId);
	}

	@Test
	public void reopeningMailSettingsKeepsTheSavedCustomHost() {
		SettingsDialogActivity settings = mailSettings();
		select(settings, 2);
		type(settings, R.id.txtHostName, "mail.orchard-post.test");
		type(settings, R.id.txtPortNum, "2525");
		type(settings, R.id.txtSelfEmail, "me@localhost");
		type(settings, R.id.txtSelfPwd, "secret");
		settings.onOkPress(null);
		// Sets the static flag before the configure screen starts; being static, it keeps its
		// value after this test.
		Utility.bConfigureMenuPressed = true;
		ConfigureDialog configure = Robolectric.setupActivity(ConfigureDialog.class);
		configure.findViewById(R.id.self_email_configure_button).performClick();
		// Feeds the intent started by the configure button into a new settings screen, so the
		// screen is rebuilt from what was saved.
		SettingsDialogActivity again = Robolectric.buildActivity(SettingsDialogActivity.class,
				shadowOf(configure).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// The custom host survives the reopen instead of being replaced by whatever the spinner
		// position would fill in.
		assertEquals("mail.orchard-post.test", text(again, R.id.txtHostName));
		assertEquals("2525", text(again, R.id.txtPortNum));
		again.onOkPress(null);
		assertTrue(again.isFinishing());
		assertEquals("mail.orchard-post.test", prefs().getString(Utility.EMAIL_HOSTNAME_FIELD, null));
	}

	@Test
	public void rememberBoxOffStoresNoPassword() {
		SettingsDialogActivity settings = mailSettings();
		select(settings, 2);
		type(settings, R.id.txtHostName, "127.0.0.1");
		type(settings, R.id.txtPortNum, "2525");
		type(settings, R.id.txtSelfEmail, "me@localhost");
		type(settings, R.id.txtSelfPwd, "secret");
		((CheckBox) settings.findViewById(R.id.chxPwd)).setChecked(false);
		settings.onOkPress(null);
		assertTrue(settings.isFinishing());
		// An unchecked box stores an empty string rather than no entry, and getBoolean's default
		// of true shows that false was written.
		assertEquals("", prefs().getString(Utility.SELF_EMAIL_PWD_FIELD, null));
		assertFalse(prefs().getBoolean(Utility.PASSWORD_CHECK_BOX, true));
	}

	@Test
	public void serverSwitchKeepsOrClearsTheSavedAddress() {
		// Seeds a saved address with server position 2, the hand-entry choice.
		prefs().edit().putString(Utility.SELF_EMAIL_UNAME_FIELD, "me@localhost").putInt(Utility.SMTP_SERVER, 2).commit();
		SettingsDialogActivity settings = mailSettings();
		assertEquals("me@localhost", text(settings, R.id.txtSelfEmail));
		select(settings, 1);
		// Moving to another server clears the saved address instead of carrying it over.
		assertEquals("", text(settings, R.id.txtSelfEmail));
	}

	@Test
	public void gmailAddressComesFromTheAccountChooser() {
		SettingsDialogActivity settings = mailSettings();
		// The screen already starts one request for a result while opening; reading it here clears
		// it, so the next read returns the one started by the label click.
		Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
		settings.findViewById(R.id.lblSelemail).performClick();
		chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Only the component is compared, which is the platform's account chooser restricted to
		// the "com.google" type.
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null,
				null, null, null).getComponent(), chooser.getComponent());
		// receiveResult routes the reply to onActivityResult with the request code the chooser was
		// started with.
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
		assertEquals("me@gmail.com", text(settings, R.id.txtSelfEmail));
		assertEquals("smtp.gmail.com", text(settings, R.id.txtHostName));
		assertEquals("587", text(settings, R.id.txtPortNum));
		settings.onOkPress(null);
		assertTrue(settings.isFinishing());
		// Choosing a Google account marks the login as Gmail in the saved settings.
		assertTrue(prefs().getBoolean(Utility.IS_GMAIL_LOGIN, false));
		assertEquals("me@gmail.com", prefs().getString(Utility.SELF_EMAIL_UNAME_FIELD, null));
		// The screen rebuilt while the chooser was open gets the result before its spinner settles.
		SettingsDialogActivity rebuilt = Robolectric.buildActivity(SettingsDialogActivity.class).create().start().get();
		rebuilt.onActivityResult(SettingsDialogActivity.PICK_ACCOUNT_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "you@gmail.com"));
		// The Gmail host is still filled in, so the result is not lost to a later spinner
		// callback.
		assertEquals("smtp.gmail.com", text(rebuilt, R.id.txtHostName));
	}

	@Test
	public void termsAndPrivacyOpenTheirPagesOrToastWithoutNetwork() {
		SettingsDialogActivity settings = mailSettings();
		settings.findViewById(R.id.privacy).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		// Building the container from the started intent loads the privacy link into its WebView.
		HelpVideoContainer container = Robolectric.buildActivity(HelpVideoContainer.class, page).setup().get();
		WebView web = container.findViewById(R.id.webViewURL);
		assertEquals(settings.getString(R.string.privacy_link), shadowOf(web).getLastLoadedUrl());
		settings.findViewById(R.id.terms).performClick();
		// The terms button passes its link in the "url" extra.
		assertEquals(settings.getString(R.string.terms_link), shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
		// With no active network info, the screen treats the Internet as unavailable.
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clears earlier started intents so that the null check at the end tests only the last
		// click.
		shadowOf(settings).clearNextStartedActivities();
		settings.findViewById(R.id.terms).performClick();
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void fileSettingsCheckAndSave() {
		FileSettingsDialogActivity file = Robolectric.setupActivity(FileSettingsDialogActivity.class);
		type(file, R.id.txtFilenamePrefix, "");
		assertEquals("Please enter 'Filename prefix'.", okMessage(file, () -> file.onOkPress(null)));
		type(file, R.id.txtFilenamePrefix, "scan");
		// A prefix-only check is not enough: a location of one space is rejected like an empty
		// one.
		type(file, R.id.txtSaveLocation, " ");
		assertEquals("Please enter Save 'In Location'.", okMessage(file, () -> file.onOkPress(null)));
		type(file, R.id.txtSaveLocation, "card");
		file.onOkPress(null);
		assertTrue(file.isFinishing());
		PhotoSetting saved = new PhotoSetting();
		Utility.GetPhotoSetting(saved, prefs());
		assertEquals("scan", saved.filenamePrefix);
		assertEquals("card", saved.photoLocation);
		// The photo type is saved as "Pdf", although this test never sets it.
		assertEquals("Pdf", saved.photoType);
	}

	@Test
	public void recipientsPrefilledTrimmedAndKeptOnCancel() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecepientEmailDialogActivity.class)
				.putExtra("email_id", "old@localhost");
		// The "email_id" extra prefills the recipient field.
		RecepientEmailDialogActivity recipients = Robolectric.buildActivity(RecepientEmailDialogActivity.class, intent).setup().get();
		assertEquals("old@localhost", text(recipients, R.id.txtRecepEmail));
		type(recipients, R.id.txtRecepEmail, " a@localhost;b@localhost ");
		recipients.onCancelPress(null);
		// Cancel writes nothing; the "" default passes whether the key is absent or empty.
		assertEquals("", prefs().getString(Utility.RECEPIENTS_EMAIL_FIELD, ""));
		recipients = Robolectric.buildActivity(RecepientEmailDialogActivity.class, intent).setup().get();
		type(recipients, R.id.txtRecepEmail, " a@localhost;b@localhost ");
		// OK trims the outer spaces and stores the semicolon-separated list as one string.
		recipients.onOkPres(null);
		assertEquals("a@localhost;b@localhost", prefs().getString(Utility.RECEPIENTS_EMAIL_FIELD, ""));
	}

	@Test
	public void ftpSettingsCheckEachFieldAndSave() {
		FtpSettingsDialogActivity ftp = Robolectric.setupActivity(FtpSettingsDialogActivity.class);
		// FTP checks run in the order server, folder, user id, password, one message per press.
		assertEquals("Please enter Server Name.", okMessage(ftp, () -> ftp.onOkPress(null)));
		type(ftp, R.id.txtFtpServerName, "localhost");
		assertEquals("Please enter Folder.", okMessage(ftp, () -> ftp.onOkPress(null)));
		type(ftp, R.id.txtFtpFolderName, "scans");
		assertEquals("Please enter User id.", okMessage(ftp, () -> ftp.onOkPress(null)));
		type(ftp, R.id.txtFtpUserId, "user");
		assertEquals("Please enter Password.", okMessage(ftp, () -> ftp.onOkPress(null)));
		type(ftp, R.id.txtFtpPwd, "pw");
		ftp.onOkPress(null);
		assertTrue(ftp.isFinishing());
		PhotoSetting saved = new PhotoSetting();
		Utility.GetPhotoSetting(saved, prefs());
		assertEquals("localhost", saved.ftpServerName);
		assertEquals("scans", saved.ftpFolderName);
		assertEquals("user", saved.ftpUserId);
		assertEquals("pw", saved.ftpUserPwd);
	}

	static String started(Activity activity) {
		// Takes the next started intent off the queue and returns its target class name; it throws
		// if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void captureMenuOpensConfigureAndHelp() {
		// Seeds a recipient so the recipient button can pass it on as the "email_id" extra.
		prefs().edit().putString(Utility.RECEPIENTS_EMAIL_FIELD, "a@localhost").commit();
		WhizCaptureActivity capture = Robolectric.setupActivity(WhizCaptureActivity.class);
		capture.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
		assertTrue(help.findViewById(android.R.id.content).isShown());
		capture.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configure));
		// Choosing configure finishes the capture screen as it starts the configure screen.
		assertTrue(capture.isFinishing());
		ConfigureDialog configure = Robolectric.buildActivity(ConfigureDialog.class,
				shadowOf(capture).getNextStartedActivity()).setup().get();
		assertFalse(configure.isFinishing());
		configure.findViewById(R.id.photo_configure_button).performClick();
		assertEquals(FileSettingsDialogActivity.class.getName(), started(configure));
		configure.findViewById(R.id.self_email_configure_button).performClick();
		assertEquals(SettingsDialogActivity.class.getName(), started(configure));
		configure.findViewById(R.id.recipient_email_configure_button).performClick();
		assertEquals("a@localhost", shadowOf(configure).getNextStartedActivity().getStringExtra("email_id"));
		configure.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		// Help on the configure screen opens a dialog titled "Help" instead of starting an
		// activity.
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		configure.onBackPressed();
		// Back from configure starts the capture screen again and then finishes configure.
		assertEquals(WhizCaptureActivity.class.getName(), started(configure));
		assertTrue(configure.isFinishing());
	}
}
