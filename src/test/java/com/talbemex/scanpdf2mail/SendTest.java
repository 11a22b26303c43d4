/*
 * Runs the sending activity MyAdActivity against a GreenMail SMTP server on a free port and a
 * MockFtpServer FTP server on this machine. setUp starts the mail server, fills the preferences
 * with its host, port, login, two recipients and a filename prefix, grants location permissions
 * and sets a current network fix. The shadowed geocoder turns any fix into a single address line.
 * scan writes real JPEGs through the capture screen, send builds the sending screen from an
 * intent, and await polls until the send ends. tearDown stops the mail server after each test.
 */
package com.talbemex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The sending screen against mail and FTP servers on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendTest.OneLineGeocoder.class)
public class SendTest {

	/** The host's geocoder, knowing one address of a single line. */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		/**
		 * The coordinates are ignored and the same one-line address is returned, so the mail body
		 * text is predictable.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main Street");
			return Collections.singletonList(address);
		}
	}

	GreenMail mail;

	@Before
	public void setUp() {
		// dynamicPort picks a free port. The user me@localhost with password secret is the login
		// that the preferences below carry.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("me@localhost", "me@localhost", "secret"));
		mail.start();
		SettingsScreensTest.prefs().edit().putString(Utility.EMAIL_HOSTNAME_FIELD, "127.0.0.1")
				.putString(Utility.EMAIL_HOSTPORT_FIELD, String.valueOf(mail.getSmtp().getPort()))
				.putString(Utility.SELF_EMAIL_UNAME_FIELD, "me@localhost").putString(Utility.SELF_EMAIL_PWD_FIELD, "secret")
				.putString(Utility.RECEPIENTS_EMAIL_FIELD, "a@localhost;b@localhost")
				.putString(Utility.PHOTO_FILENAME_PREFIX_FIELD, "scan").commit();
		// Location permission and an enabled network provider let the send read a fix; fix(0)
		// makes that fix current.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(0);
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The fix sits at 12.5, 77.25 and is stamped minutesAgo minutes back at 60000 ms a minute, so
	 * fix(10) is 600000 ms old.
	 */
	static Location fix(long minutesAgo) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(12.5);
		location.setLongitude(77.25);
		location.setTime(System.currentTimeMillis() - minutesAgo * 60000);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		return location;
	}

	/** Takes pictures on the capture screen, the host's camera handing over real JPEG bytes. */
	static List<File> scan(int pictures) throws Exception {
		// A 60 by 80 image of all-zero pixels is encoded once. The same bytes go to the jpeg
		// callback for each picture, with a prefix per index so the names differ, for example
		// scan0_ and scan1_.
		WhizCaptureActivity capture = CaptureTest.capture();
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		List<File> files = new ArrayList<>();
		for (int i = 0; i < pictures; i++) {
			capture.aPhotoSetting.filenamePrefix = "scan" + i + "_";
			capture.jpegCallback.onPictureTaken(jpeg.toByteArray(), capture.preview.cameravideo);
			files.add(new File(capture.lastFilepath));
		}
		return files;
	}

	static MyAdActivity send(String sendBy, String filepath) {
		// A null file path sends the whole batch; a path sends only that file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAdActivity.class)
				.putExtra(Utility.SEND_BY, sendBy).putExtra(Utility.MAIL_FILEPATH, filepath);
		return Robolectric.buildActivity(MyAdActivity.class, intent).setup().get();
	}

	/** Waits for the send to end, in success (the screen finishes) or failure, and returns its text. */
	static String await(MyAdActivity sending) throws InterruptedException {
		// Polls up to 400 times at 50 ms, about 20 seconds, idling the looper each turn so the UI
		// updates posted by the send run. A finishing screen means success and a hidden progress
		// bar means failure; either way txtMsg is returned.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (sending.isFinishing() || sending.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE)
				return ((TextView) sending.findViewById(R.id.txtMsg)).getText().toString();
			Thread.sleep(50);
		}
		throw new AssertionError("the send did not end");
	}

	static String pdf(File jpeg) {
		// Every ".jpg" in the path becomes ".pdf", for example scan0_x.jpg becomes scan0_x.pdf in
		// the same folder.
		return jpeg.getPath().replace(".jpg", ".pdf");
	}

	@Test
	public void batchMailWithLocationReachesEachRecipientAndCleansUp() throws Exception {
		List<File> jpegs = scan(2);
		MyAdActivity sending = send(Utility.SEND_BY_EMAIL, null);
		await(sending);
		// GreenMail keeps one copy per recipient, so two recipients give two messages. Each
		// message holds a text part and the two PDFs in capture order.
		assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(WhizCaptureActivity.class.getName(),
				shadowOf(sending).getNextStartedActivity().getComponent().getClassName());
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(2, received.length);
		for (MimeMessage message : received) {
			assertEquals("[a@localhost, b@localhost]", Arrays.toString(message.getAllRecipients()));
			assertEquals("ScanPdf2Mail", message.getSubject());
			Multipart parts = (Multipart) message.getContent();
			assertEquals(3, parts.getCount());
			assertEquals("File scaned by ScanPdf2Mail @: 1 Main Street,  http://maps.google.com/maps?daddr=12.5,77.25",
					parts.getBodyPart(0).getContent());
			for (int i = 1; i < 3; i++) {
				assertEquals(new File(pdf(jpegs.get(i - 1))).getName(), parts.getBodyPart(i).getFileName());
				byte[] head = new byte[4];
				parts.getBodyPart(i).getInputStream().read(head);
				// The first four bytes of each attachment must read %PDF.
				assertEquals("%PDF", new String(head, "US-ASCII"));
			}
		}
		// After success the JPEGs, their PDFs and the table rows are gone.
		for (File jpeg : jpegs) {
			assertFalse(jpeg.exists());
			assertFalse(new File(pdf(jpeg)).exists());
		}
		assertEquals(0, CaptureTest.rows(sending));
	}

	@Test
	public void pdfBatchInCombinedModeSendsEachRemainingPdf() throws Exception {
		// In multiple-attach mode, deleting the first JPEG leaves two. Both go into one message
		// with a text part, so it has 3 parts.
		SettingsScreensTest.prefs().edit().putString(Utility.PHOTO_ATTACH_FIELD, Utility.PHOTO_ATTACH_MULTIPLE).commit();
		List<File> jpegs = scan(3);
		jpegs.get(0).delete();
		await(send(Utility.SEND_BY_EMAIL, null));
		assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((Multipart) mail.getReceivedMessages()[0].getContent()).getCount());
		assertFalse(jpegs.get(1).exists() || jpegs.get(2).exists());
	}

	@Test
	public void singleFileWithAnOldFixWaitsForANewOne() throws Exception {
		// A ten-minute-old fix makes the send ask for updates. The loop waits up to 100 times 50
		// ms for a listener, then a fix at 1.5, 2.5 is delivered and appears in the body.
		fix(10);
		File jpeg = scan(1).get(0);
		MyAdActivity sending = send(Utility.SEND_BY_EMAIL, jpeg.getPath());
		for (int i = 0; i < 100 && shadowOf(locationManager()).getLocationUpdateListeners().isEmpty(); i++)
			Thread.sleep(50);
		Location now = new Location(LocationManager.NETWORK_PROVIDER);
		now.setLatitude(1.5);
		now.setLongitude(2.5);
		shadowOf(locationManager()).simulateLocation(now);
		await(sending);
		assertEquals("1 file sent successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, mail.getReceivedMessages().length);
		Multipart parts = (Multipart) mail.getReceivedMessages()[0].getContent();
		assertEquals("File scaned by ScanPdf2Mail @: 1 Main Street, http://maps.google.com/maps?daddr=1.5,2.5",
				parts.getBodyPart(0).getContent());
	}

	@Test
	public void refusedLoginKeepsTheFilesAndClearsAnUnrememberedPassword() throws Exception {
		// A wrong password with remember unchecked: the login is refused, the stored password
		// becomes empty, the JPEG stays and no mail arrives.
		SettingsScreensTest.prefs().edit().putString(Utility.SELF_EMAIL_PWD_FIELD, "wrong")
				.putBoolean(Utility.PASSWORD_CHECK_BOX, false).commit();
		File jpeg = scan(1).get(0);
		assertEquals("File not sent! Please check your Mail Settings or try to login to your e-mail account!",
				await(send(Utility.SEND_BY_EMAIL, null)));
		assertEquals("", SettingsScreensTest.prefs().getString(Utility.SELF_EMAIL_PWD_FIELD, null));
		assertTrue(jpeg.exists());
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void unreachableServerIsANetworkError() throws Exception {
		// With the server stopped, the connection fails and the network message is shown instead
		// of the login one.
		mail.stop();
		scan(1);
		assertEquals("Network error occurred, please check your internet connection",
				await(send(Utility.SEND_BY_EMAIL, null)));
	}

	@Test
	public void pdfIsReusedWhenPresentAndMadeWhenMissingOrEmpty() throws Exception {
		List<File> jpegs = scan(2);
		// The screen is built only to call GenerateIndividualPhotoPdf directly. A PDF holding four
		// bytes is kept as it is, while an empty one is made again, over 100 bytes.
		MyAdActivity sending = send("", null);
		try (FileOutputStream out = new FileOutputStream(pdf(jpegs.get(0)))) {
			out.write("kept".getBytes());
		}
		new File(pdf(jpegs.get(1))).createNewFile();
		assertTrue(sending.GenerateIndividualPhotoPdf(jpegs.get(0).getPath()));
		assertTrue(sending.GenerateIndividualPhotoPdf(jpegs.get(1).getPath()));
		assertEquals(4, new File(pdf(jpegs.get(0))).length());
		assertTrue(new File(pdf(jpegs.get(1))).length() > 100);
	}

	@Test
	public void ftpStoresThePdfsInTheFolder() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		// Listens on port 21 with one user whose home is / and a /scans folder.
		ftp.setServerControlPort(21);
		ftp.addUserAccount(new UserAccount("user", "pw", "/"));
		UnixFakeFileSystem disk = new UnixFakeFileSystem();
		disk.add(new DirectoryEntry("/scans"));
		ftp.setFileSystem(disk);
		ftp.start();
		try {
			SettingsScreensTest.prefs().edit().putString(Utility.FTP_SERVER_NAME_FIELD, "localhost")
					.putString(Utility.FTP_FOLDER_NAME_FIELD, "scans").putString(Utility.FTP_USER_ID_FIELD, "user")
					.putString(Utility.FTP_USER_PWD_FIELD, "pw").commit();
			List<File> jpegs = scan(2);
			// The password is changed after the scans, so the first send is refused and the JPEGs
			// stay. With the right password both PDFs land in /scans and the JPEGs are deleted.
			SettingsScreensTest.prefs().edit().putString(Utility.FTP_USER_PWD_FIELD, "wrong").commit();
			assertEquals("File not sent!", await(send(Utility.SEND_BY_FTP, null)));
			assertTrue(jpegs.get(0).exists());
			SettingsScreensTest.prefs().edit().putString(Utility.FTP_USER_PWD_FIELD, "pw").commit();
			await(send(Utility.SEND_BY_FTP, null));
			assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
			for (File jpeg : jpegs) {
				assertTrue(disk.exists("/scans/" + new File(pdf(jpeg)).getName()));
				assertFalse(jpeg.exists());
			}
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void unknownFtpServerIsReported() throws Exception {
		// A name under the reserved .invalid domain never resolves, so the send reports the server
		// as not found.
		SettingsScreensTest.prefs().edit().putString(Utility.FTP_SERVER_NAME_FIELD, "no-such-server.invalid").commit();
		scan(1);
		assertEquals("FTP Server not found, Please check FTP Settings!", await(send(Utility.SEND_BY_FTP, null)));
	}

	@Test
	public void gmailSignInSendEndsNotSent() throws Exception {
		// With the Gmail sign-in flag set, the send ends as not sent and nothing reaches the SMTP
		// server.
		SettingsScreensTest.prefs().edit().putBoolean(Utility.IS_GMAIL_LOGIN, true).commit();
		File jpeg = scan(1).get(0);
		MyAdActivity sending = send(Utility.SEND_BY_EMAIL, null);
		assertEquals("File not sent!", await(sending));
		assertTrue(jpeg.exists());
		assertEquals(0, mail.getReceivedMessages().length);
		// The token for the same account and scope is fetched here, and no log line may contain
		// it.
		String token = GoogleAuthUtil.getToken(sending, new Account("me@localhost", "com.google"), sending.SCOPE);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains(token));
	}

	@Test
	public void noNetworkShowsTheDialogAndOkCloses() throws Exception {
		// The network is off from the start. The loop sleeps and idles up to 100 times until a
		// dialog appears, then OK must close the screen.
		CaptureTest.network(false);
		MyAdActivity sending = send(Utility.SEND_BY_EMAIL, null);
		AlertDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("Network is not available! Please try later.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(sending.isFinishing());
	}
}
