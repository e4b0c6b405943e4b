/*
 * Checks the Setting screen and the two alarm lists. Setting's checkboxes and style dialog write
 * settings row 1 through SettingDAO, and a DigitalClock stopped before the changes shows them
 * after it restarts. AlarmManager and Setting both list stored alarms followed by a new-alarm row,
 * and Setting shows 24-hour times when that setting is On.
 */
package com.cylaria.digitalalarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.dao.AlarmDAO;
import com.cylaria.dao.SettingDAO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen and the two alarm lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private Application app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Slide, shake, seconds, weekday, 24-hour and style as stored. */
	private String stored() {
		Cursor cur = new SettingDAO(app).findById(1);
		StringBuilder row = new StringBuilder();
		// Columns 1 to 6 of row 1; for example, after all five boxes are toggled from the defaults
		// it reads "Off|Off|Off|Off|On|0".
		for (int column = 1; column < 7; column++) {
			row.append(cur.getString(column)).append(column < 6 ? "|" : "");
		}
		cur.close();
		return row.toString();
	}

	@Test
	public void switchesAndStyleAreStoredAndTheClockShowsThem() throws Exception {
		// The clock is built and stopped first, so that restarting it later applies the changed
		// settings.
		ActivityController<DigitalClock> clock = Robolectric.buildActivity(DigitalClock.class).setup();
		clock.pause().stop();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		int[] boxes = { R.id.setting_main_chb1, R.id.setting_main_chb2, R.id.setting_main_chb3,
				R.id.setting_main_chb4, R.id.setting_main_chb5 };
		boolean[] shown = new boolean[5];
		// Each box's state is recorded before it is clicked. The defaults are the first four
		// checked and 24-hour unchecked, and one click flips each.
		for (int i = 0; i < 5; i++) {
			CheckBox box = (CheckBox) setting.findViewById(boxes[i]);
			shown[i] = box.isChecked();
			box.performClick();
		}
		assertArrayEquals(new boolean[] { true, true, true, true, false }, shown);
		assertEquals("Off|Off|Off|Off|On|0", stored());

		setting.findViewById(R.id.setting_main_btn01).performClick();
		// Style item 7, "Cyanine", is stored as "7" and shown in a view that reuses the id
		// editAlarm_tv011.
		shadowOf(Host.dialog()).clickOnItem(7);
		assertEquals("Cyanine", ((TextView) setting.findViewById(R.id.editAlarm_tv011)).getText().toString());
		assertEquals("Off|Off|Off|Off|On|7", stored());

		clock.start().resume();
		Calendar now = Host.tick();
		// With 24-hour On, hours and minutes are drawn as one four-digit value, so 18:30 becomes
		// 1830 across four views in style 7; the AM/PM, seconds and weekday images are empty
		// because those switches are Off.
		Host.assertDigits(clock.get(), 7, new int[] { R.id.main_hour1, R.id.main_hour2, R.id.main_minute1,
				R.id.main_minute2 }, now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE));
		for (int id : new int[] { R.id.main_ampm, R.id.main_second1, R.id.main_second2,
				R.id.main_sun, R.id.main_mon, R.id.main_tue, R.id.main_wed, R.id.main_thu, R.id.main_fri, R.id.main_sat }) {
			assertEquals(0, Host.image(clock.get(), id));
		}
		clock.pause().stop();
	}

	/**
	 * Sets all seven days Off and then the given days On, with sound "0".
	 */
	private void save(String name, String state, String hour, String minute, String... days) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		row.put("state", state);
		row.put("sound", "0");
		row.put("hour", hour);
		row.put("minute", minute);
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			row.put(day, "Off");
		}
		for (String day : days) {
			row.put(day, "On");
		}
		new AlarmDAO(app).add(row);
	}

	@Test
	public void listsShowEachAlarmThenTheNewAlarmRow() {
		save("Gym", "On", "7", "5", "monday", "sunday");
		save("Run", "Off", "18", "30");

		AlarmManager manager = Robolectric.buildActivity(AlarmManager.class).setup().get();
		ListView rows = (ListView) manager.findViewById(R.id.alarm_Listview);
		// Run, saved second, is row 0. 18:30 shows as "06:30 PM" and no days as "No repeat".
		// Host.row joins only visible texts, so the new-alarm row gives just its label.
		assertEquals("06:30 PM|Run|No repeat|Off|", Host.row(rows, 0));
		assertEquals("07:05 AM|Gym|Mon Sun|On|", Host.row(rows, 1));
		assertEquals("New alarm|", Host.row(rows, 2));
		// Clicking a saved row opens a dialog titled with its name, offering Edit and Delete.
		Host.click(rows, 1);
		assertEquals("Gym", shadowOf(Host.dialog()).getTitle().toString());
		assertEquals("Edit", shadowOf(Host.dialog()).getItems()[0].toString());
		assertEquals("Delete", shadowOf(Host.dialog()).getItems()[1].toString());

		// the settings screen lists them too, here in 24-hour time
		Host.settings("On", "On", "On", "On", "On", "0");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		rows = (ListView) setting.findViewById(R.id.setting_main_listview1);
		assertEquals("18:30|Run|No repeat|Off|", Host.row(rows, 0));
		assertEquals("07:05|Gym|Mon Sun|On|", Host.row(rows, 1));
		assertEquals("New alarm|", Host.row(rows, 2));
		// The list height is three rows of 44 each, two alarms plus the new-alarm row.
		assertEquals(3 * 44, rows.getLayoutParams().height);
		// The new-alarm row opens an editor with the default name and the On box checked.
		Host.click(rows, 2);
		Alarm editor = Host.next(Alarm.class);
		assertEquals(app.getString(R.string.alarm_nameValue),
				((TextView) editor.findViewById(R.id.editAlarm_tv044)).getText().toString());
		assertTrue(((CheckBox) editor.findViewById(R.id.editAlarm_chb00)).isChecked());
	}
}
