/*
 * Plays the launcher's part: it finds the app's launcher activity through the PackageManager,
 * starts it and reports what it shows. The launcher intent is resolved first, then made explicit,
 * and the activity class is loaded by the name the manifest gives. Afterwards it prints each
 * settings row, any activity the screen asked for on startup, and the path of a PNG rendered from
 * the window.
 */
package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part. It finds the launcher activity in the manifest through the
 * PackageManager, starts it, prints what the screen shows and writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The query is limited to this app's package, so only its own launcher activity can match.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first match is taken; if the manifest declared none, get(0) throws.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Setting the class name makes the intent explicit, so the activity receives the same
		// intent a launcher would send.
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// The class is loaded by the manifest name and cast unchecked; setup() then runs the
		// lifecycle up to resume.
		Activity activity = Robolectric
				.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch)
				.setup().get();

		System.out.println("Screen: " + activity.getTitle() + " (" + launcher.activityInfo.name + ")");
		// The screen is read as a list with android.R.id.list whose items are Preferences, as a
		// PreferenceActivity provides.
		ListAdapter rows = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Preference row = (Preference) rows.getItem(i);
			String state = row instanceof CheckBoxPreference ? (((CheckBoxPreference) row).isChecked() ? " [on]" : " [off]") : "";
			// Categories get a "-- " prefix and other rows get three spaces; a checked
			// CheckBoxPreference titled Lock prints "   Lock [on]".
			System.out.println((row instanceof PreferenceCategory ? "-- " : "   ") + row.getTitle() + state);
		}

		// Shows the first activity the screen started during startup, such as a permission
		// request.
		Intent asked = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		if (asked != null) {
			System.out.println("Asks for: " + asked.getAction());
		}

		View window = activity.getWindow().getDecorView();
		// The decor view's own size fixes the image size, and ARGB_8888 keeps full colour and
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window: " + png.getAbsolutePath());
	}
}
