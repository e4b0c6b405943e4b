package com.cylaria.digitalalarmclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the phone does around the app under Robolectric: its clock, its sounds, starting the
 * activity the app asked for, and the Back key.
 */
final class Host {

	private Host() {}

	/** The media player the app made last. */
	static MediaPlayer player;

	/** Sets the host clock to now and tells the media player about the raw sounds. */
	static void start() {
		SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		for (int sound : new int[] { R.raw.big, R.raw.one, R.raw.two, R.raw.three }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	/** Starts the activity that the app started last, as the phone would. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks a row of a list as a finger would. */
	static void click(ListView list, int position) {
		ListAdapter rows = list.getAdapter();
		list.performItemClick(rows.getView(position, null, list), position, rows.getItemId(position));
	}

	/** The texts a list shows in a row. */
	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.alarms_tv1, R.id.alarms_tv2, R.id.alarms_tv3, R.id.alarms_tv4 }) {
			TextView shown = (TextView) row.findViewById(id);
			if (shown.getVisibility() == View.VISIBLE) {
				text.append(shown.getText().toString().trim()).append('|');
			}
		}
		return text.toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The drawable resource an ImageView shows, 0 for none. */
	static int image(Activity activity, int id) {
		ImageView view = (ImageView) activity.findViewById(id);
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
