/*
 * Runs the lock screen's settings screen. It wires click handlers onto preferences loaded from XML
 * and keeps the "service_enabled" checkbox and LockScreenService in step with the stored lock type
 * and with whether a secret exists. It also loads a banner ad. The lock type is a string under
 * PREFS_LOCK_TYPE in the PREFS file. Types "2" and "3" look for a "password" string there, while
 * types "1" and "8" look for a cell list held through ComplexPreferences. startCheck reconciles
 * this state on create and on every resume, serviceEnabledListener reacts to the checkbox, and on
 * M and later startService falls back to stopService until overlay drawing is allowed.
 */
package com.valmefen.app.lockscreen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valmefen.app.lockscreen.LockPatternView.Cell;
import com.valmefen.app.lockscreen.gallery.GalleryBackground;
import com.valmefen.app.lockscreen.passcode.ActivityPassCodeNew;
import com.valmefen.app.lockscreen.utils.Utils;

import java.io.InputStream;
import java.util.List;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class MainPreferenceActivity extends PreferenceActivity {

	public static boolean isRunning = false;

	int prefMode = Context.MODE_PRIVATE;
	private SharedPreferences mySharedPreferences;
	/**
	 * Private preference file holding the lock type and the "password" string; it is separate from
	 * the default preferences that back the XML screen, such as the checkbox and the device
	 * background.
	 */
	public static String PREFS = "com.amapps.mobile.lockscreen_preferences";
	public static String PREFS_LOCK_TYPE = "com.amapps.mobile.lockscreen_type";

	private CheckBoxPreference checkbox;
	private Preference button;
	private Preference background;
	private Preference devicebackground;
	private Preference listTypeLock;

	private Preference btnNewapp;

	private Context context;
	/**
	 * Request code for the image chooser; onActivityResult matches it before storing the picked
	 * image.
	 */
	private static final int PICK_IMAGE = 1;
	private SharedPreferences.Editor edit;
	private CheckBoxPreference createShortcut;
	private Preference aboutBtn;

	private Preference disableAdmin;
	private int RESULT_CODE_ADMIN = 124454;

	AdView adView;

	private boolean isFirstReturn = true;
	/**
	 * Request code for the overlay-permission settings screen; onActivityResult uses it to resume
	 * enabling the service once the user comes back.
	 */
	private int REQUEST_OVERLAY_PERMISSION = 21434;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		addPreferencesFromResource(R.xml.preferences);

		// Transparent list and cache hint let the layout's own background show through, including
		// while the list scrolls.
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);

		button = findPreference("button");
		background = findPreference("background");
		btnNewapp = findPreference("newapp");
		devicebackground = findPreference("devicebackground");
		listTypeLock = findPreference("typelock");
		aboutBtn = findPreference("about");

		disableAdmin = findPreference("disableAdmin");

		// These casts need the XML keys to be declared as checkbox preferences, or onCreate throws
		// ClassCastException.
		createShortcut = (CheckBoxPreference) findPreference("createshortcut");
		checkbox = (CheckBoxPreference) findPreference("service_enabled");

		context = this;

		// Brings the service up from the persisted checked state; on M and later without overlay
		// permission this unchecks the box instead.
		if (checkbox.isChecked()) {
			startService();
		}
		initBtns();
		// Removing before adding keeps one registration of the same listener; the listener is a
		// field so this activity keeps it reachable, since SharedPreferences holds listeners only
		// weakly.
		try {
			PreferenceManager.getDefaultSharedPreferences(this)
					.unregisterOnSharedPreferenceChangeListener(serviceEnabledListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(serviceEnabledListener);

		// startCheck and every click handler read this field, so it must be assigned before
		// startCheck runs.
		mySharedPreferences = getSharedPreferences(PREFS, prefMode);
		startCheck();

		if (checkbox.isChecked()) {
			startService();
		}

		// A failure in the rate prompt or ad setup is only logged, so onCreate still goes on to
		// request the overlay permission.
		try {
			AppSelfLib.showRateActivityNewStyleHighScore(context, 1, "feedback@apps.example",
					getString(R.string.app_name));
			callAds();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On M and later without the permission, this opens the system settings screen; the
		// outcome is handled under REQUEST_OVERLAY_PERMISSION in onActivityResult.
		requestManageOverlayPermission();
	}

	/** Returns true when the overlay permission screen had to be opened. */
	@SuppressLint("NewApi")
	private boolean requestManageOverlayPermission() {
		// Becomes true only when the settings screen was launched, which tells
		// serviceEnabledListener to wait for onActivityResult instead of enabling at once.
		boolean isCanDrawOverlays = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
				isCanDrawOverlays = true;
			}
		}
		return isCanDrawOverlays;
	}

	private void callAds() {

		adView = (AdView) this.findViewById(R.id.adView);
		// Kept hidden until onAdLoaded makes it visible, so no empty ad space shows while loading
		// or after a failed load.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Type "4" follows the checkbox and hides the change-secret button; types "5" to "7" only hide
	 * it. Types "2", "3", "1" and "8" show it and stop the service when no secret is stored,
	 * otherwise they start it if the box is checked. Any other value changes nothing.
	 */
	private void startCheck() {
		String currentType = mySharedPreferences.getString(PREFS_LOCK_TYPE, "1");
		if (currentType.equals("4")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			if (checkbox.isChecked()) {
				startService();

			} else {
				stopService();
			}

			mCategory.removePreference(button);
		} else if (currentType.equals("5")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			mCategory.removePreference(button);
		} else if (currentType.equals("6")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			mCategory.removePreference(button);
		} else if (currentType.equals("7")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			mCategory.removePreference(button);
		} else if (currentType.equals("2") || currentType.equals("3")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			mCategory.addPreference(button);
			// A missing key and an empty string both count as no passcode; for example, a stored
			// "" unchecks the box through stopService.
			if (mySharedPreferences.getString("password", "").equals("")) {
				stopService();
			} else if (checkbox.isChecked()) {
				startService();
			}
		} else if (currentType.equals("1") || currentType.equals("8")) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
			mCategory.addPreference(button);
			Log.d("1", "1");
			Log.d("1", (getPassword(getApplicationContext()) != null) + "");
			// A null list means no pattern is stored, so the service cannot run for these types.
			if (getPassword(getApplicationContext()) != null) {
				if (checkbox.isChecked()) {
					startService();
				}
			} else {
				stopService();
			}

		}
	}

	private void initBtns() {
		listTypeLock.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				chooseTypeLockScree();
				return true;
			}
		});

		button.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Routes by lock type: types "4" to "7" do nothing, types "2" and "3" open the
				// change or create passcode screen, and every other type opens the old-pattern
				// check or the pattern editor.
				String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, "1");

				if (prefList.equals("4") || prefList.equals("5") || prefList.equals("6") || prefList.equals("7")) {

				} else if (prefList.equals("2") || prefList.equals("3")) {
					String pw = mySharedPreferences.getString("password", null);
					if (pw != null) {
						Intent intent = new Intent(context,
								com.valmefen.app.lockscreen.passcode.ActivityPassCodeChange.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								com.valmefen.app.lockscreen.passcode.ActivityPassCodeNew.class);
						startActivity(intent);
						Log.d("button", "0");
					}
				} else {
					if (getPassword(getApplicationContext()) != null) {
						Intent intent = new Intent(context, LockOldPasswordActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					}

				}

				return true;
			}

		});

		background.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent intent = new Intent(context, GalleryBackground.class);
				startActivity(intent);
				return false;
			}
		});

		devicebackground.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser accepts any image type; its result comes back under PICK_IMAGE.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
				return false;
			}
		});

		btnNewapp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				AppSelfLib.openGooglePlayNewApp(context);
				return false;
			}
		});

		aboutBtn.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
				return false;
			}
		});

	}

	private void chooseTypeLockScree() {
		String[] items = new String[] { getString(R.string.type_lock_pattern), getString(R.string.type_lock_password) };
		Integer[] icons = new Integer[] { R.drawable.icon_pattern, R.drawable.icon_password };
		ListAdapter adapter = new ArrayAdapterWithIcon(context, items, icons);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.type_lock_choose));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// list positions map to lock types starting at 1; type 3 is stored as 4
				String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, "1");
				String currValue = String.valueOf(item + 1);
				if (currValue.equals("3")) {
					currValue = "4";
				}

				// Acts only when the choice differs from the stored type. It saves the new type
				// and removes both the passcode and the pattern list, then sends the user to
				// create a new secret. For example, with "1" stored, tapping the second item saves
				// "2", clears both secrets, shows the button and opens ActivityPassCodeNew.
				// Choosing the type already stored changes nothing.
				if (prefList != null && !prefList.equals(currValue)) {
					edit = mySharedPreferences.edit();
					edit.putString(PREFS_LOCK_TYPE, currValue);
					edit.putString("password", null);
					edit.commit();

					clearPatterPass(context);

					if (currValue.equals("2")) {
						PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
						mCategory.addPreference(button);
						Intent intent = new Intent(context, ActivityPassCodeNew.class);
						startActivity(intent);
					} else if (currValue.equals("1") || currValue.equals("8")) {
						PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
						mCategory.addPreference(button);
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					} else {
						PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");
						mCategory.removePreference(button);
					}

				}

			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores a cancelled or empty pick; the picked image goes into the default preferences
		// under "deviceimagebackground".
		if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(context);
				Editor edit = shre.edit();
				// Below KitKat the URI string itself is stored, while newer versions store the
				// image bytes as Base64 text.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					edit.putString("deviceimagebackground", data.getDataString());
					edit.commit();
				} else {
					try {
						Uri uri = data.getData();
						byte[] inputData;
						// try-with-resources closes the stream even when readFully throws.
						try (InputStream is = context.getContentResolver().openInputStream(uri)) {
							inputData = Utils.readFully(is);
						}
						// Base64 grows the data by about a third, and DEFAULT breaks lines every
						// 76 characters, so a 3 MB image becomes roughly a 4 MB string inside the
						// preferences file.
						String encoded = Base64.encodeToString(inputData, Base64.DEFAULT);

						edit.putString("deviceimagebackground", encoded);
						edit.commit();
					} catch (Exception e) {
						// A read failure stores nothing, so the gallery choice stays and no toast is shown.
						e.printStackTrace();
						return;
					}
				}

				// Blanking "imagebackground" in PREFS drops the earlier gallery choice once the
				// device image is saved.
				Editor edit2 = mySharedPreferences.edit();
				edit2.putString("imagebackground", "");
				edit2.commit();
				Toast.makeText(context, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			// That settings screen returns no result: the granted permission is what counts.
			if (Settings.canDrawOverlays(this) && checkbox.isChecked()) {
				btnEnableListener();
			}
		}
	}

	/**
	 * Reacts only to "service_enabled". When it is checked and no settings screen had to open,
	 * enabling happens at once; otherwise it waits for onActivityResult. Unchecking stops the
	 * service.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener serviceEnabledListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (key.equals("service_enabled")) {
				if (prefs.getBoolean(key, false)) {
					if (!requestManageOverlayPermission()) btnEnableListener();
				} else {
					stopService();
				}
			}
		}
	};

	/**
	 * Types "4" to "7" start the service directly. Types "2" and "3" need a non-empty passcode,
	 * and every other type needs a stored pattern; when the secret is missing, the matching create
	 * screen opens instead. After the user returns, onResume's startCheck starts the service for
	 * types "1", "2", "3" and "8" if a secret now exists and the box is still checked.
	 */
	private void btnEnableListener() {

		String prefList = mySharedPreferences.getString(PREFS_LOCK_TYPE, "1");

		if (prefList.equals("4") || prefList.equals("5") || prefList.equals("6") || prefList.equals("7")) {
			startService();
		} else if (prefList.equals("2") || prefList.equals("3")) {
			if (!mySharedPreferences.getString("password", "").equalsIgnoreCase("")) {
				startService();
			} else {
				Intent intent = new Intent(context, ActivityPassCodeNew.class);
				startActivity(intent);
				Log.d("serviceEnabledListener", "0");
			}
		} else {
			if (getPassword(getApplicationContext()) != null) {
				startService();
			} else {
				Intent intent = new Intent(context, LockScreenEditActivity.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * Unchecks the box and shows the unlocked icon; this is reached whenever a needed secret or
	 * the overlay permission is missing.
	 */
	private void stopService() {
		checkbox.setChecked(false);
		checkbox.setIcon(R.drawable.unlock);
		startService(new Intent(context, LockScreenService.class));
	}

	@SuppressLint("NewApi")
	private void startService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context)) {
				stopService();
			} else {
				checkbox.setIcon(R.drawable.lock);
				startService(new Intent(context, LockScreenService.class));
			}
		} else {
			checkbox.setIcon(R.drawable.lock);
			startService(new Intent(context, LockScreenService.class));
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		try {
			// Runs on every return, so secrets set or cleared in the passcode and pattern screens
			// are reflected here; any exception is only logged.
			startCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Reads the saved pattern object back through ComplexPreferences and returns its cell list, or
	 * null when no object comes back.
	 */
	private List<Cell> getPassword(Context context) {

		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(context, ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, Context.MODE_PRIVATE);
		ListCellComplexPref complexObject = complexPreferences.getObject(ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE,
				ListCellComplexPref.class);

		return complexObject == null ? null : complexObject.getListFileInfo();
	}

	/**
	 * Removes the same key that getPassword reads.
	 */
	private void clearPatterPass(Context context) {
		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(context, ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, Context.MODE_PRIVATE);
		complexPreferences.removeKey(ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE);
	}
}
