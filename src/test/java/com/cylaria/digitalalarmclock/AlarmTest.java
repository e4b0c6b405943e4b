/*
 * Drives alarms through the app's screens under Robolectric: the alarm list opens the editor, Back
 * from the editor stores a row through AlarmDAO and schedules a broadcast to CallAlarm, and that
 * broadcast starts Alert, which plays a sound and shows a dialog. Host is started before each
 * test, so it records the last media player the app makes and lets the tests start the activity
 * the app asked for, press dialog buttons and run the main looper. Tests read rows back through
 * AlarmDAO and scheduled alarms through the shadow alarm service, and compare both with what the
 * screens showed.
 */
package com.cylaria.digitalalarmclock;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.dao.AlarmDAO;
import com.cylaria.dao.SettingDAO;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Alarms from the editor to the ringing alert: create, edit, ring, repeat and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Lower-case day names in Calendar.DAY_OF_WEEK order minus one, so DAYS[0] is Sunday; they are
	 * also the day column keys that save writes.
	 */
	private static final String[] DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

	private Application app;
	/**
	 * Shadow of the system alarm service, through which the tests read what the app scheduled; the
	 * cast names android.app.AlarmManager because the app's own list activity has the same simple
	 * name.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// Must run before any activity is built, so the shadow media player knows the raw sounds
		// and Host.player follows each player the app creates.
		Host.start();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the editor from the alarm list's new-alarm row. */
	private static Alarm newAlarm() {
		// Here AlarmManager is the app's list activity, and the new-alarm row is always last, so
		// count - 1 picks it however many alarms are stored.
		AlarmManager list = Robolectric.buildActivity(AlarmManager.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.alarm_Listview);
		Host.click(rows, rows.getCount() - 1);
		return Host.next(Alarm.class);
	}

	/** Opens a saved alarm from the alarm list's first row, through Edit. */
	private static Alarm editFirst() {
		AlarmManager list = Robolectric.buildActivity(AlarmManager.class).setup().get();
		Host.click((ListView) list.findViewById(R.id.alarm_Listview), 0);
		// Clicking a saved row opens a dialog whose item 0 is Edit and item 1 is Delete.
		shadowOf(Host.dialog()).clickOnItem(0);
		return Host.next(Alarm.class);
	}

	/** Name, state, sound, hour, minute and Monday to Sunday of a stored alarm. */
	private String stored(long id) {
		Cursor cur = new AlarmDAO(app).findById(id);
		StringBuilder row = new StringBuilder();
		// Columns 1 to 12 are joined with "|", skipping column 0, the id; for example a Monday and
		// Friday alarm reads "Wake up|On|2|14|5|On|Off|Off|Off|On|Off|Off".
		for (int column = 1; column < 13; column++) {
			row.append(cur.getString(column)).append(column < 12 ? "|" : "");
		}
		cur.close();
		return row.toString();
	}

	/**
	 * Inserts a "Gym" alarm that is On with sound "3" and only the given day On; an empty or
	 * unknown day leaves all seven Off. The returned id is what stored and ring take.
	 */
	private long save(String hour, String minute, String day) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", "Gym");
		row.put("state", "On");
		row.put("sound", "3");
		row.put("hour", hour);
		row.put("minute", minute);
		for (String each : DAYS) {
			row.put(each, each.equals(day) ? "On" : "Off");
		}
		return new AlarmDAO(app).add(row);
	}

	/** The first time from now on that the clock shows hour:minute, at least a day ahead. */
	private static long at(int hour, int minute, boolean tomorrow) {
		Calendar now = Calendar.getInstance();
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Worked example at 10:00: at(7, 30, false) gives tomorrow 07:30, at(11, 0, false) gives
		// today 11:00, and at(11, 0, true) gives tomorrow 11:00; a time equal to now counts as
		// passed because after is strict.
		if (tomorrow || !at.after(now)) {
			at.add(Calendar.DATE, 1);
		}
		return at.getTimeInMillis();
	}

	/** The alarm broadcast for an id, as the alarm service delivers it. */
	private Alert ring(long id) {
		// Builds the same broadcast a scheduled alarm carries, action "action" and the alarm id as
		// int extra "flag"; idling the looper lets CallAlarm start Alert before Host.next reads
		// it.
		app.sendBroadcast(new Intent(app, CallAlarm.class).setAction("action").putExtra("flag", (int) id));
		Host.idle();
		return Host.next(Alert.class);
	}

	@Test
	public void createdAlarmIsStoredAndScheduled() {
		// The time is formatted before and after opening the editor, and the default time shown
		// must match one of them, so a minute turning over in between does not fail the test.
		SimpleDateFormat h12 = new SimpleDateFormat("hh:mm a");
		String before = h12.format(new java.util.Date());
		Alarm editor = newAlarm();
		Calendar now = Calendar.getInstance();
		assertTrue(Arrays.asList(before, h12.format(now.getTime())).contains(text(editor, R.id.editAlarm_tv011)));
		assertEquals(app.getString(R.string.alarm_nameValue), text(editor, R.id.editAlarm_tv044));
		assertEquals(app.getResources().getStringArray(R.array.pattern_sound)[0], text(editor, R.id.editAlarm_tv033));
		assertEquals(app.getResources().getStringArray(R.array.pattern_repeat2)[0], text(editor, R.id.editAlarm_tv022));
		assertTrue(((CheckBox) editor.findViewById(R.id.editAlarm_chb00)).isChecked());

		// an hour before now, so it has passed today unless that was yesterday
		int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
		// btn01 opens a TimePickerDialog; the expected text is 12-hour, so hour 0 becomes "12:05
		// AM" and hour 13 becomes "01:05 PM".
		editor.findViewById(R.id.editAlarm_btn01).performClick();
		((TimePickerDialog) Host.dialog()).updateTime(hour, 5);
		Host.press(BUTTON_POSITIVE);
		assertEquals(String.format("%02d:05 %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM"),
				text(editor, R.id.editAlarm_tv011));

		// btn02 opens the repeat list, where items 0 and 4 switch on Monday and Friday; each
		// chosen day is shown followed by a space.
		editor.findViewById(R.id.editAlarm_btn02).performClick();
		shadowOf(Host.dialog()).clickOnItem(0);
		shadowOf(Host.dialog()).clickOnItem(4);
		assertEquals("Mon Fri ", text(editor, R.id.editAlarm_tv022));

		// btn03 opens the sound list; choosing a second tone releases the first preview player
		// (state END) before the new one plays, and item 2 is stored as sound "2".
		editor.findViewById(R.id.editAlarm_btn03).performClick();
		shadowOf(Host.dialog()).clickOnItem(1);
		MediaPlayer first = Host.player;
		shadowOf(Host.dialog()).clickOnItem(2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals("Tone two", text(editor, R.id.editAlarm_tv033));
		assertEquals(R.raw.two, shadowOf(Host.player).getSourceResId());
		assertTrue(Host.player.isPlaying());
		// touching outside the dialog ends the preview
		Host.dialog().cancel();
		Host.idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.player).getState());

		// btn04 opens a dialog whose view is the EditText for the name.
		editor.findViewById(R.id.editAlarm_btn04).performClick();
		((EditText) shadowOf(Host.dialog()).getView()).setText("Wake up");
		Host.press(BUTTON_POSITIVE);
		assertEquals("Wake up", text(editor, R.id.editAlarm_tv044));

		// Back saves and finishes the editor; the row is id 1 because each test starts with an
		// empty database.
		Host.back(editor);
		assertTrue(editor.isFinishing());
		assertEquals("Wake up|On|2|" + hour + "|5|On|Off|Off|Off|On|Off|Off", stored(1));
		// The trigger is hour:05 on the next day it falls after now, and the operation's intent
		// targets CallAlarm with flag equal to the row id.
		ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
		assertEquals(at(hour, 5, false), scheduled.triggerAtTime);
		Intent call = shadowOf(scheduled.operation).getSavedIntent();
		assertEquals(CallAlarm.class.getName(), call.getComponent().getClassName());
		assertEquals(1, call.getIntExtra("flag", 0));
	}

	@Test
	public void firstAlarmRingsWithItsOwnRowAndCloses() throws Exception {
		// Back from an untouched editor saves the defaults: name "Alarm", sound 0, which rings
		// R.raw.big. Sending the scheduled PendingIntent delivers the broadcast, and idle lets
		// Alert start.
		Host.back(newAlarm());
		alarms.getNextScheduledAlarm().operation.send();
		Host.idle();
		Alert alert = Host.next(Alert.class);
		assertEquals(1, alert.getIntent().getIntExtra("flag", 0));
		assertEquals(R.raw.big, shadowOf(Host.player).getSourceResId());
		assertTrue(Host.player.isPlaying());
		assertEquals(app.getString(R.string.alert_message), shadowOf(Host.dialog()).getMessage());
		assertEquals(app.getString(R.string.alert_close), Host.dialog().getButton(BUTTON_POSITIVE).getText());

		// Closing a non-repeating alarm stops the sound, finishes Alert and stores the row as Off.
		Host.press(BUTTON_POSITIVE);
		assertFalse(Host.player.isPlaying());
		assertTrue(alert.isFinishing());
		assertTrue(stored(1).startsWith("Alarm|Off|0|"));

		// an alarm whose row is gone still rings and closes
		alert = ring(99);
		assertEquals(R.raw.big, shadowOf(Host.player).getSourceResId());
		assertTrue(Host.player.isPlaying());
		Host.press(BUTTON_POSITIVE);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void alarmMadeAfterTheNewestWasDeletedRingsWithItsOwnRow() throws Exception {
		// Ids 1 and 2 are used and 2 is deleted, so the new alarm's id is read from findAll's
		// first row rather than assumed, and both the schedule and Alert must carry it.
		save("6", "0", "");
		new AlarmDAO(app).delete(save("7", "0", ""));
		Alarm editor = newAlarm();
		editor.findViewById(R.id.editAlarm_btn03).performClick();
		shadowOf(Host.dialog()).clickOnItem(1);
		Host.back(editor);
		Cursor cur = new AlarmDAO(app).findAll();
		cur.moveToFirst();
		int id = cur.getInt(0);
		cur.close();
		ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
		assertEquals(id, shadowOf(scheduled.operation).getSavedIntent().getIntExtra("flag", 0));

		// Clearing the player means the assertions can only pass on a player made by this ring;
		// sound item 1 is R.raw.one.
		Host.player = null;
		scheduled.operation.send();
		Host.idle();
		assertEquals(id, Host.next(Alert.class).getIntent().getIntExtra("flag", 0));
		assertEquals(R.raw.one, shadowOf(Host.player).getSourceResId());
		assertTrue(Host.player.isPlaying());
	}

	@Test
	public void repeatingAlarmRingsOnItsDaysAndChecksAgainTomorrow() {
		// Today's index matches DAYS, so this alarm repeats today: it rings with sound 3
		// (R.raw.three), its button reads alert_continue, and pressing it schedules 07:30
		// tomorrow.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		Alert alert = ring(save("7", "30", DAYS[today]));
		assertEquals(R.raw.three, shadowOf(Host.player).getSourceResId());
		assertTrue(Host.player.isPlaying());
		assertEquals(app.getString(R.string.alert_continue), Host.dialog().getButton(BUTTON_POSITIVE).getText());
		Host.press(BUTTON_POSITIVE);
		assertFalse(Host.player.isPlaying());
		assertTrue(alert.isFinishing());
		assertEquals(at(7, 30, true), alarms.peekNextScheduledAlarm().triggerAtTime);

		// on a day it does not repeat it stays silent
		Host.player = null;
		// The next weekday is not a repeat day, so no player is made and Alert finishes at once,
		// yet 08:15 tomorrow is still scheduled, making two alarms.
		alert = ring(save("8", "15", DAYS[(today + 1) % 7]));
		assertNull(Host.player);
		assertTrue(alert.isFinishing());
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(at(8, 15, true), alarms.getScheduledAlarms().get(1).triggerAtTime);
	}

	@Test
	public void editedAlarmShowsItsValuesAndSwitchedOffIsNotScheduled() {
		long id = save("6", "45", "tuesday");
		// Row 0 is the only alarm; stored hour 6 and minute 45 show as "06:45 AM", sound 3 as
		// "Tone three" and Tuesday as "Tue ".
		Alarm editor = editFirst();
		assertEquals("06:45 AM", text(editor, R.id.editAlarm_tv011));
		assertEquals("Gym", text(editor, R.id.editAlarm_tv044));
		assertEquals("Tone three", text(editor, R.id.editAlarm_tv033));
		assertEquals("Tue ", text(editor, R.id.editAlarm_tv022));
		assertTrue(((CheckBox) editor.findViewById(R.id.editAlarm_chb00)).isChecked());
		Host.back(editor);
		assertEquals(at(6, 45, false), alarms.peekNextScheduledAlarm().triggerAtTime);

		editor = editFirst();
		// Unchecking the box saves the row as Off, and the alarm that the first Back scheduled is
		// removed, leaving none.
		editor.findViewById(R.id.editAlarm_chb00).performClick();
		Host.back(editor);
		assertEquals("Gym|Off|3|6|45|Off|On|Off|Off|Off|Off|Off", stored(id));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** Saves two new alarms, each scheduled, then deletes the newer from the first row of a screen's list. */
	private void deleteFromList(Class<? extends Activity> screen, int list) {
		// Two default alarms get ids 1 and 2. After Delete, the list still has two rows, one alarm
		// plus the new-alarm row, and the remaining schedule carries flag 1, so row 0 was the
		// newer alarm.
		Host.back(newAlarm());
		Host.back(newAlarm());
		assertEquals(2, alarms.getScheduledAlarms().size());
		ListView rows = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(list);
		Host.click(rows, 0);
		shadowOf(Host.dialog()).clickOnItem(1);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("flag", 0));
	}

	@Test
	public void deletedFromTheAlarmListIsNotScheduled() {
		deleteFromList(AlarmManager.class, R.id.alarm_Listview);
	}

	@Test
	public void deletedFromTheSettingListIsNotScheduled() {
		deleteFromList(Setting.class, R.id.setting_main_listview1);
	}

	@Test
	public void deleteMoreRemovesEveryRowGiven() {
		long first = save("6", "0", "");
		long second = save("7", "0", "");
		save("8", "0", "");
		// deleteMore takes ids as strings; removing two of three alarms leaves one. For settings,
		// ids 1 and 2 leave the table empty.
		assertTrue(new AlarmDAO(app).deleteMore(new String[] { "" + first, "" + second }));
		Cursor cur = new AlarmDAO(app).findAll();
		assertEquals(1, cur.getCount());
		cur.close();

		SettingDAO settings = new SettingDAO(app);
		assertTrue(settings.deleteMore(new String[] { "1", "2" }));
		cur = settings.findAll();
		assertEquals(0, cur.getCount());
		cur.close();
	}
}
