/*
 * Tests the preview gallery that the capture screen's review button opens. preview() clicks review
 * on a fresh capture screen and builds PreviewPhoto from the intent it starts. The files come from
 * SendTest.scan, which writes real JPEGs and their rows. settle lets the gallery's selection and
 * the image switcher catch up before the shown image is read.
 */
package com.talbemex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** The preview screen, opened by the capture screen's review button. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	static ActivityController<PreviewPhoto> preview() {
		WhizCaptureActivity capture = CaptureTest.capture();
		capture.findViewById(R.id.btnReview).performClick();
		return Robolectric.buildActivity(PreviewPhoto.class, shadowOf(capture).getNextStartedActivity()).setup();
	}

	/** Lets the gallery report its selection and the image draw, 500 ms later. */
	static void settle() throws InterruptedException {
		// Idles once, sleeps past the 500 ms delay, then idles again so the work posted during the
		// delay runs.
		ShadowLooper.idleMainLooper();
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The image the switcher was last given. The host's switcher keeps its own count of the shown
	 * child apart from the one it fills, so the filled child is looked up.
	 */
	static Drawable image(ImageSwitcher switcher) {
		// getNextView gives the child that setImageDrawable filled, not the one the switcher
		// counts as shown.
		return ((ImageView) switcher.getNextView()).getDrawable();
	}

	@Test
	public void galleryShowsAndDeletesTheScans() throws Exception {
		// The setup is three scans, a PDF for the first, and a row pointing at no file. The
		// preview lists only the three, so opening it drops the stale row.
		List<File> jpegs = SendTest.scan(3);
		File pdf = new File(SendTest.pdf(jpegs.get(0)));
		pdf.createNewFile();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertPhoto("gone.jpg", "/nowhere", "1", "Pdf");
		db.close();
		PreviewPhoto preview = preview().get();
		assertEquals(3, CaptureTest.rows(preview));
		Gallery gallery = preview.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Captions are one-based, so position 1 shows "2".
		assertEquals("2", ((TextView) gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.txtCaption)).getText());
		settle();
		ImageSwitcher switcher = preview.findViewById(R.id.switcher);
		Drawable first = image(switcher);
		assertNotNull(first);
		// Delete removes the selected first scan, its PDF and its row, and the switcher is given a
		// different drawable.
		preview.findViewById(R.id.btnDelete).performClick();
		assertNotSame(first, image(switcher));
		assertFalse(jpegs.get(0).exists());
		assertFalse(pdf.exists());
		assertTrue(jpegs.get(1).exists());
		assertEquals(2, CaptureTest.rows(preview));
		assertEquals(2, gallery.getAdapter().getCount());
		preview.findViewById(R.id.btnDeleteAll).performClick();
		assertFalse(jpegs.get(1).exists() || jpegs.get(2).exists());
		assertEquals(0, CaptureTest.rows(preview));
		// With no rows left, Delete reports that there is nothing to delete.
		assertEquals("No file to delete.", SettingsScreensTest.okMessage(preview,
				() -> preview.findViewById(R.id.btnDelete).performClick()));
		// Back goes to the capture screen and finishes the preview.
		preview.onBackPressed();
		assertEquals(WhizCaptureActivity.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void turningTheScreenKeepsTheGallery() throws Exception {
		List<File> jpegs = SendTest.scan(2);
		ActivityController<PreviewPhoto> controller = preview();
		// The screen turns to landscape and back. controller.get() then returns the recreated
		// activity, which must still list both scans.
		for (String turn : new String[] { "+land", "+port" }) {
			RuntimeEnvironment.setQualifiers(turn);
			controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		}
		PreviewPhoto preview = controller.get();
		assertFalse(preview.isFinishing());
		Gallery gallery = preview.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Selecting position 1 and deleting removes only the second scan, so the selection works
		// on the recreated screen.
		gallery.setSelection(1);
		settle();
		assertNotNull(image(preview.findViewById(R.id.switcher)));
		preview.findViewById(R.id.btnDelete).performClick();
		assertFalse(jpegs.get(1).exists());
		assertTrue(jpegs.get(0).exists());
		assertEquals(1, CaptureTest.rows(preview));
	}

	@Test
	public void sendChecksInOrderThenSendsTheSelectedFile() throws Exception {
		File jpeg = SendTest.scan(1).get(0);
		PreviewPhoto preview = preview().get();
		settle();
		Runnable send = () -> preview.findViewById(R.id.btnPreviewSend).performClick();
		// The same mail checks run on the preview. Its send then passes the selected file's path,
		// unlike the capture screen's batch send.
		CaptureTest.mailChecksInOrder(preview, send);
		send.run();
		Intent sending = shadowOf(preview).getNextStartedActivity();
		assertEquals(MyAdActivity.class.getName(), sending.getComponent().getClassName());
		assertEquals(jpeg.getPath(), sending.getStringExtra(Utility.MAIL_FILEPATH));
		assertEquals(Utility.SEND_BY_EMAIL, sending.getStringExtra(Utility.SEND_BY));
		assertTrue(preview.isFinishing());
	}
}
