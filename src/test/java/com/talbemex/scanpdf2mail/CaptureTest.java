/*
 * Drives the capture activity under Robolectric. capture() builds the activity and passes it
 * through withSurface, which feeds the preview a surface so the camera is already previewing
 * before any button is pressed. Tests click buttons and read the results from three places: the
 * shared preferences, the newest alert dialog (infoMessage) and the row count of the image table
 * (rows). mailChecksInOrder meets each send check one preference at a time and leaves every one
 * filled, so the caller can send straight after it. PreviewTest and SendTest reuse these static
 * helpers.
 */
package com.talbemex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/** The capture screen takes pictures and starts a send. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** Opens the capture screen and does the phone's part: a preview surface is created. */
	static WhizCaptureActivity capture() {
		return withSurface(Robolectric.setupActivity(WhizCaptureActivity.class));
	}

	static WhizCaptureActivity withSurface(WhizCaptureActivity capture) {
		// getSurface must return a real Surface object, so one built on a SurfaceTexture is handed
		// out by an anonymous holder.
		final Surface surface = new Surface(new SurfaceTexture(0));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		// The holder is set on the preview first, then surfaceCreated and surfaceChanged are
		// called in that order with a 640 by 480 size, which is what starts the camera preview.
		capture.preview.mSurfaceHolder = holder;
		capture.preview.surfaceCreated(holder);
		capture.preview.surfaceChanged(holder, 0, 640, 480);
		return capture;
	}

	static String infoMessage() {
		// The click posts the dialog, so the main looper is idled before it is read; the assertion
		// fails when the latest dialog is not showing.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static int rows(Context context) {
		// Opens the app database, counts what getAllImagesName returns, and closes both the cursor
		// and the database so each call leaves nothing open.
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cursor = db.getAllImagesName();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void captureSavesTheJpegAndItsRow() {
		// A non-empty filename prefix is needed for the capture to save;
		// emptyPrefixAsksForAFilename shows the empty case.
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "scan").commit();
		WhizCaptureActivity capture = capture();
		assertTrue(shadowOf(capture.preview.cameravideo).isPreviewing());
		capture.findViewById(R.id.btnCapture).performClick();
		// The saved file lies in ScanPdf under external storage, and its name is the prefix, eight
		// digits, an underscore, six digits and .jpg.
		File saved = new File(capture.lastFilepath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ScanPdf"), saved.getParentFile());
		assertTrue(saved.getName().matches("scan\\d{8}_\\d{6}\\.jpg"));
		assertTrue(saved.exists());
		assertEquals(1, rows(capture));
		// The preview runs again after the picture, so another capture can follow without
		// reopening the screen.
		assertTrue(shadowOf(capture.preview.cameravideo).isPreviewing());
	}

	@Test
	public void pictureSizeIsTheWidestWithAHeightThatFits() {
		WhizCaptureActivity capture = Robolectric.setupActivity(WhizCaptureActivity.class);
		// The camera parameters are set before withSurface so the preview reads them when the
		// surface changes. The second size has the preferred width but is one pixel taller than
		// the preferred height, so it is passed over and 640x480 is stored.
		Camera.open().getParameters().set("picture-size-values",
				"640x480," + capture.preview.preferedPhotoWidth + "x" + (capture.preview.preferedPhotoHeight + 1));
		withSurface(capture);
		assertEquals(640, SettingsScreensTest.prefs().getInt("photo_width", 0));
		assertEquals(480, SettingsScreensTest.prefs().getInt("photo_height", 0));
	}

	/** The host's camera while another app holds it. */
	@Implements(Camera.class)
	public static class BusyCamera {
		/**
		 * Tests that list this shadow get a Camera.open that throws a RuntimeException instead of
		 * returning a camera.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * With open throwing, a capture click must neither finish the screen nor add a row.
	 */
	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraLeavesTheScreenUpAndTakesNothing() {
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "scan").commit();
		WhizCaptureActivity capture = capture();
		capture.findViewById(R.id.btnCapture).performClick();
		assertFalse(capture.isFinishing());
		assertEquals(0, rows(capture));
	}

	@Test
	public void aFailedSaveIsShown() throws Exception {
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "scan").commit();
		// A plain file named ScanPdf takes the folder's place, so writing the JPEG fails and the
		// exception text becomes the dialog message.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ScanPdf").createNewFile());
		WhizCaptureActivity capture = capture();
		capture.findViewById(R.id.btnCapture).performClick();
		assertTrue(infoMessage().startsWith("java.io.FileNotFoundException"));
		assertEquals(0, rows(capture));
	}

	@Test
	public void emptyPrefixAsksForAFilename() {
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "").commit();
		WhizCaptureActivity capture = capture();
		capture.findViewById(R.id.btnCapture).performClick();
		assertEquals("Please configure filename.", infoMessage());
		assertEquals(0, rows(capture));
	}

	@Test
	public void backAsksAndYesCloses() {
		WhizCaptureActivity capture = capture();
		// Back goes through onKeyDown and the exit dialog is posted, so the looper is idled before
		// the dialog is read and again after Yes, before isFinishing is checked.
		capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(capture.isFinishing());
	}

	@Test
	public void pauseReleasesCameraAndWakeLock() {
		// The controller is kept so the test can drive pause and resume. The camera is taken
		// before pause so its shadow can be checked after the release.
		ActivityController<WhizCaptureActivity> controller = Robolectric.buildActivity(WhizCaptureActivity.class).setup();
		WhizCaptureActivity capture = withSurface(controller.get());
		android.hardware.Camera camera = capture.preview.cameravideo;
		// The wake lock wl is held while the screen is resumed, let go on pause and taken again on
		// resume.
		assertTrue(capture.wl.isHeld());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(capture.wl.isHeld());
		controller.resume();
		assertTrue(capture.wl.isHeld());
	}

	/**
	 * Makes the active network a connected Wi-Fi network, or null so the app sees no network.
	 */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * The send checks that the capture and preview screens share, in their order; each is met in
	 * turn, the password through the password dialog, which sends again.
	 */
	static void mailChecksInOrder(Activity screen, Runnable send) {
		// Each okMessage call runs send and returns the dialog text. After each message one
		// preference is filled, so the next call reaches the next check: network, SMTP host, port,
		// then own address.
		network(false);
		assertEquals("No network available.", SettingsScreensTest.okMessage(screen, send));
		network(true);
		assertEquals("Please configure Outgoing Mail Server(SMTP).", SettingsScreensTest.okMessage(screen, send));
		SettingsScreensTest.prefs().edit().putString(Utility.EMAIL_HOSTNAME_FIELD, "127.0.0.1").commit();
		assertEquals("Please configure port number.", SettingsScreensTest.okMessage(screen, send));
		SettingsScreensTest.prefs().edit().putString(Utility.EMAIL_HOSTPORT_FIELD, "2525").commit();
		assertEquals("Please configure self email Id.", SettingsScreensTest.okMessage(screen, send));
		SettingsScreensTest.prefs().edit().putString(Utility.SELF_EMAIL_UNAME_FIELD, "me@localhost").commit();
		// With those four met, the send asks for a password. Its field is filled and the remember
		// box unchecked before OK is pressed.
		send.run();
		ShadowLooper.idleMainLooper();
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.edTxtPwd)).setText("secret");
		((CheckBox) password.findViewById(R.id.chbox)).setChecked(false);
		// OK stores the password and the unchecked box, then sends again and stops at the missing
		// recipient.
		assertEquals("Please configure at least one recipient email.", SettingsScreensTest.okMessage(screen,
				() -> password.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		assertEquals("secret", SettingsScreensTest.prefs().getString(Utility.SELF_EMAIL_PWD_FIELD, ""));
		assertFalse(SettingsScreensTest.prefs().getBoolean(Utility.PASSWORD_CHECK_BOX, true));
		// A recipient is left in place, so the caller's next send passes every check.
		SettingsScreensTest.prefs().edit().putString(Utility.RECEPIENTS_EMAIL_FIELD, "you@localhost").commit();
	}

	@Test
	public void emailButtonChecksInOrderThenStartsTheSend() {
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "scan").commit();
		WhizCaptureActivity capture = capture();
		DBAdapter db = new DBAdapter(capture);
		db.open();
		// This row names a file that doesn't exist. The email click reports no file and the row
		// count drops to 0.
		db.insertPhoto("gone.jpg", "/nowhere", "1", "Pdf");
		db.close();
		Runnable email = () -> capture.findViewById(R.id.btnEmail).performClick();
		assertEquals("No file to send.", SettingsScreensTest.okMessage(capture, email));
		assertEquals(0, rows(capture));
		// One real capture gives the send a file before the mail checks.
		capture.findViewById(R.id.btnCapture).performClick();
		mailChecksInOrder(capture, email);
		email.run();
		// A send from the capture screen starts MyAdActivity in email mode with no file path,
		// which sends the whole batch, and it closes the capture screen.
		Intent send = shadowOf(capture).getNextStartedActivity();
		assertEquals(MyAdActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(Utility.SEND_BY_EMAIL, send.getStringExtra(Utility.SEND_BY));
		assertNull(send.getStringExtra(Utility.MAIL_FILEPATH));
		assertTrue(capture.isFinishing());
	}
}
