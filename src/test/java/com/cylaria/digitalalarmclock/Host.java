package com.cylaria.digitalalarmclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.aegis.Standard;
import com.cylaria.dao.SettingDAO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the phone does around the app under Robolectric: its sounds, starting the activity the app
 * asked for, the Back key, touches on lists and dialogs.
 */
final class Host {

	private Host() {}

	/** The media player the app made last. */
	static MediaPlayer player;

	/** Tells the media player about the raw sounds, and keeps the player the app makes last. */
	static void start() {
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

	/** Lets the clock redraw and gives the time it drew, trying again over a minute's turn. */
	static Calendar tick() throws InterruptedException {
		while (true) {
			Calendar before = Calendar.getInstance();
			Thread.sleep(150);
			idle();
			Calendar after = Calendar.getInstance();
			if (before.get(Calendar.MINUTE) == after.get(Calendar.MINUTE)) {
				return after;
			}
		}
	}

	/** The clock shows value with one digit image of the style in each view. */
	static void assertDigits(Activity clock, int style, int[] ids, int value) {
		for (int i = ids.length - 1; i >= 0; i--, value /= 10) {
			assertEquals("digit " + i, Standard.STYLE_MUMERIC[style][value % 10], image(clock, ids[i]));
		}
	}

	/** Stores the settings row: slide, shake, seconds, weekday, 24-hour and style. */
	static void settings(String slide, String shake, String seconds, String week, String hour, String style) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("_id", "1");
		row.put("slidfinger", slide);
		row.put("shake", shake);
		row.put("seconds", seconds);
		row.put("week", week);
		row.put("hour", hour);
		row.put("style", style);
		new SettingDAO(RuntimeEnvironment.getApplication()).update(row);
	}

	/** The drawable resource an ImageView shows, 0 for none. */
	static int image(Activity activity, int id) {
		ImageView view = (ImageView) activity.findViewById(id);
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
