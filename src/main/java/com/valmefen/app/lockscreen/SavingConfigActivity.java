/*
 * Shows a portrait-locked waiting layout and closes itself after about half a second. A Timer task
 * calls finish; if that throws, it waits another 500 ms and tries once more, then cancels the
 * Timer.
 */
package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SavingConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_upload_file_activity);
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					finish();
				} catch (Exception e) {
					try {
						Thread.sleep(500);
						finish();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				// the one task has run: end the Timer's thread
				t.cancel();
			}

		}, 500);
	}
}
