package com.valmefen.app.lockscreen.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the images of assets/imagebackground/; the one picked becomes the lock screen's background.
 */
public class GalleryBackground extends Activity {

	private static final String FOLDER = "imagebackground";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		String[] names;
		try {
			names = getAssets().list(FOLDER);
		} catch (IOException e) {
			e.printStackTrace();
			names = new String[0];
		}
		GridView gallery = (GridView) findViewById(R.id.gallery);
		gallery.setAdapter(new ArrayAdapter<String>(this, 0, names) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try {
					InputStream ims = getAssets().open(FOLDER + "/" + getItem(position));
					image.setImageDrawable(Drawable.createFromStream(ims, null));
					ims.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return image;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setBackground((String) parent.getItemAtPosition(position));
			}
		});
	}

	/** Stores the gallery choice and clears the device image, which would otherwise be shown instead. */
	private void setBackground(String name) {
		SharedPreferences.Editor edit = getSharedPreferences(MainPreferenceActivity.PREFS, MODE_PRIVATE).edit();
		edit.putString("imagebackground", name);
		edit.commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("deviceimagebackground", "").commit();
		Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
		finish();
	}
}
