/*
 * Walks the chain of activities the app starts by itself. It finds the launcher activity through
 * the package manager, builds it, and keeps building each next started activity while the intent
 * stays in the app's package. The last activity reached has its class, title, visible text and any
 * showing dialog title printed to standard output.
 */
package com.talbemex.scanpdf2mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, under Robolectric: the LAUNCHER activity of the manifest, then
 * each activity of the app that it starts, and prints the screen that shows. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app);
		// queryIntentActivities returns the matches for MAIN and LAUNCHER in this package, and the
		// first match's name becomes the explicit component.
		intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
				.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		Activity activity = null;
		// Each turn builds and sets up the activity from the intent, then asks its shadow for the
		// next started intent. The walk stops when nothing more is started or the intent leaves
		// the package.
		for (; intent != null && intent.getComponent().getPackageName().equals(app);
				intent = shadowOf(activity).getNextStartedActivity())
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		System.out.println("activity: " + activity.getClass().getSimpleName());
		System.out.println("title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
	}

	/**
	 * Invisible and gone views are skipped together with their children. A text view prints its
	 * text, or its hint when the text is empty, and groups recurse depth first in child order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
