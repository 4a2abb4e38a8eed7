/*
 * Robolectric tests that drive the settings screen as a user would and check what it stores and
 * starts. Most tests build the screen through settings(), tap a row with Screens.clickRow, then
 * read the next started activity or service from the application's shadow. Shared preferences and
 * ComplexPreferences carry state between the settings screen and the unlock screens. For that
 * reason savePattern and direct preference edits must run before the screen they affect is built.
 */
package com.valmefen.app.lockscreen;

import static com.valmefen.app.lockscreen.Screens.app;
import static com.valmefen.app.lockscreen.Screens.clickRow;
import static com.valmefen.app.lockscreen.Screens.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valmefen.app.lockscreen.gallery.GalleryBackground;
import com.valmefen.app.lockscreen.passcode.ActivityPassCodeNew;
import com.valmefen.app.lockscreen.passcode.ActivitySlide;
import com.valmefen.app.lockscreen.passcode.UnlockPatternActivity;
import com.valmefen.app.lockscreen.utils.Utils;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayInputStream;

/**
 * Native graphics makes Bitmap.getPixel return real decoded image colours, which the background
 * test compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * setup() runs create, start and resume, during which the screen can start activities such as
	 * the overlay permission request. Clearing that queue afterwards means nextActivity() sees
	 * only what the action under test starts.
	 */
	private MainPreferenceActivity settings() {
		MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
		shadowOf(app()).clearNextStartedActivities();
		return settings;
	}

	/**
	 * Saves a two-cell pattern, (0,0) and (1,1), under the ComplexPreferences key the app reads,
	 * so the lock screen counts as already configured.
	 */
	private static void savePattern() {
		ListCellComplexPref pattern = new ListCellComplexPref();
		pattern.setListFileInfo(java.util.Arrays.asList(new LockPatternView.Cell(0, 0), new LockPatternView.Cell(1, 1)));
		ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(app(), ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, 0);
		prefs.putObject(ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE, pattern);
		prefs.commit();
	}

	/** The colour at the middle of the image the unlock screen shows as its background. */
	private static int unlockBackgroundColor() {
		// A new unlock activity is built on each call, so it reads the background saved at that
		// moment. The drawable must be a BitmapDrawable or the cast fails; for a 200 by 200 bitmap
		// the sampled pixel is (100, 100).
		UnlockPatternActivity unlock = Robolectric.buildActivity(UnlockPatternActivity.class).setup().get();
		Drawable drawable = ((ImageView) unlock.wrapperView.findViewById(R.id.img_unlock)).getDrawable();
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void settingsScreenShowsItsRowsAndAsksForOverlays() {
		// Built without settings(), so the overlay permission request made during startup is still
		// the next started activity.
		MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
		ListAdapter rows = settings.getListView().getAdapter();
		StringBuilder keys = new StringBuilder();
		// Keys are joined in adapter order, category rows included, each followed by a space; that
		// is why the expected string ends in one.
		for (int i = 0; i < rows.getCount(); i++) {
			keys.append(((android.preference.Preference) rows.getItem(i)).getKey()).append(' ');
		}
		assertEquals("service_enabled typelock category button background devicebackground newapp about ", keys.toString());
		// With no stored preference the lock switch starts unchecked.
		assertFalse(((CheckBoxPreference) settings.findPreference("service_enabled")).isChecked());
	}

	@Test
	public void lockSwitchOpensThePatternMakerFirstThenRunsTheService() {
		// Overlays count as granted here, so the switch is tested with the permission already in
		// place.
		ShadowSettings.setCanDrawOverlays(true);
		MainPreferenceActivity settings = settings();
		CheckBoxPreference lock = (CheckBoxPreference) settings.findPreference("service_enabled");
		lock.setChecked(true);
		// No pattern is saved yet, so turning the lock on opens the pattern editor instead of
		// starting the service.
		assertEquals(LockScreenEditActivity.class.getName(), nextActivity());

		savePattern();
		// Unchecking first makes the next setChecked(true) a real change of the value again.
		lock.setChecked(false);
		// Clearing started services makes the next assert see only the service started by this
		// second switch-on.
		shadowOf(app()).clearStartedServices();
		lock.setChecked(true);
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertNull(nextActivity());
	}

	@Test
	public void lockTypeDialogListsBothTypesAndPasscodeWipesTheSecrets() {
		savePattern();
		// A saved password "12" and a saved pattern both exist before the type change, so the test
		// can check that both are removed.
		app().getSharedPreferences(MainPreferenceActivity.PREFS, 0).edit().putString("password", "12").commit();
		MainPreferenceActivity settings = settings();
		clickRow(settings, "typelock");

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter adapter = dialog.getListView().getAdapter();
		// The dialog offers exactly two lock types; index 1 is the passcode entry.
		assertEquals(2, adapter.getCount());
		TextView passcode = (TextView) adapter.getView(1, null, dialog.getListView());
		assertEquals(app().getString(R.string.type_lock_password), passcode.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, so each row must show an icon
		// beside its text.
		assertNotNull(passcode.getCompoundDrawables()[0]);
		assertNotNull(((TextView) adapter.getView(0, null, dialog.getListView())).getCompoundDrawables()[0]);

		shadowOf(dialog).clickOnItem(1);
		SharedPreferences prefs = app().getSharedPreferences(MainPreferenceActivity.PREFS, 0);
		// Picking dialog item 1 stores lock type "2", then clears the password and the pattern and
		// opens the new-passcode screen.
		assertEquals("2", prefs.getString(MainPreferenceActivity.PREFS_LOCK_TYPE, null));
		assertNull(prefs.getString("password", null));
		assertNull(ComplexPreferences.getComplexPreferences(app(), ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, 0)
				.getObject(ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE, ListCellComplexPref.class));
		assertEquals(ActivityPassCodeNew.class.getName(), nextActivity());
	}

	@Test
	public void galleryImageThenDeviceImageBecomeTheLockBackground() throws Exception {
		MainPreferenceActivity settings = settings();
		clickRow(settings, "background");
		// The background row starts the gallery, and that same intent is used to build it.
		Intent open = shadowOf(app()).getNextStartedActivity();
		GalleryBackground gallery = Robolectric.buildActivity(GalleryBackground.class, open).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		// The grid position is taken as teal.png's index in the asset folder listing, which
		// matches only if the grid lists assets in that order.
		int teal = java.util.Arrays.asList(gallery.getAssets().list("imagebackground")).indexOf("teal.png");
		grid.performItemClick(null, teal, teal);
		assertTrue(gallery.isFinishing());
		// The colour the test expects at the centre of teal.png.
		assertEquals(0xFF00695C, unlockBackgroundColor());

		clickRow(settings, "devicebackground");
		Intent picker = shadowOf(app()).getNextStartedActivity();
		Uri image = Uri.parse("content://media/external/images/1");
		// The content URI is backed by the bytes of navy.png, so the image the app reads after the
		// picker result is known.
		shadowOf(app().getContentResolver()).registerInputStream(image,
				new ByteArrayInputStream(Utils.readFully(app().getAssets().open("imagebackground/navy.png"))));
		// Delivers the picker result straight to the settings screen, as if the user had chosen
		// that image.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
		// The chosen device image is recorded under deviceimagebackground, so the stored string
		// must be non-empty.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getString("deviceimagebackground", "").isEmpty());
		assertEquals(0xFF1A237E, unlockBackgroundColor());

		// create() alone is enough here because only the background set during creation is read.
		ActivitySlide slide = Robolectric.buildActivity(ActivitySlide.class).create().get();
		Bitmap shown = ((BitmapDrawable) slide.findViewById(R.id.activity_slide).getBackground()).getBitmap();
		// The device image chosen last is what both the unlock screen and the slide screen show.
		assertEquals(0xFF1A237E, shown.getPixel(1, 1));
	}

	@Test
	public void aboutAndMoreAppsRowsOpenTheirScreens() {
		MainPreferenceActivity settings = settings();
		clickRow(settings, "about");
		Intent about = shadowOf(app()).getNextStartedActivity();
		// The about intent is used to build its screen, which must show version 1.0.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());

		clickRow(settings, "newapp");
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The more-apps row opens a view intent with a market: address.
		assertEquals("market", store.getData().getScheme());
	}
}
