/*
 * Checks DigitalClock, the launcher activity: it draws the date and time as digit images from the
 * Standard style tables, opens Setting, AlarmManager and About from its menu, changes window
 * brightness as a finger slides, and steps the stored style on shakes. Settings row 1, read
 * through SettingDAO, turns these features on or off; Host.settings rewrites it while the clock is
 * stopped, and the clock is restarted for the change to apply. Timing matters: Host.tick waits for
 * a redraw within one minute, and each shake sleeps past the clock's minimum gap between readings.
 */
package com.cylaria.digitalalarmclock;

import static com.cylaria.aegis.Standard.STYLE_AMPM;
import static com.cylaria.aegis.Standard.STYLE_WEEK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaria.dao.SettingDAO;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockTest {

	private Context app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<DigitalClock> launch() {
		// Asserts the manifest's launch intent names DigitalClock, then creates, starts and
		// resumes the activity with that intent.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DigitalClock.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DigitalClock.class, intent).setup();
	}

	private String storedStyle() {
		Cursor cur = new SettingDAO(app).findById(1);
		// Column 6 of settings row 1 is the style, after slide, shake, seconds, weekday and
		// 24-hour in columns 1 to 5.
		String style = cur.getString(6);
		cur.close();
		return style;
	}

	@Test
	public void clockShowsTheTimeInTheStoredStyle() throws Exception {
		ActivityController<DigitalClock> controller = launch();
		DigitalClock clock = controller.get();
		// Default settings use style 0 and 12-hour time; tick returns a time in the same minute
		// the clock drew.
		Calendar now = Host.tick();

		// assertDigits fills the views from the last digit backwards. The month is MONTH + 1
		// because Calendar counts months from 0, and hour 0 is shown as 12.
		Host.assertDigits(clock, 0, new int[] { R.id.main_year1, R.id.main_year2, R.id.main_year3, R.id.main_year4 },
				now.get(Calendar.YEAR));
		Host.assertDigits(clock, 0, new int[] { R.id.main_month1, R.id.main_month2 }, now.get(Calendar.MONTH) + 1);
		Host.assertDigits(clock, 0, new int[] { R.id.main_day1, R.id.main_day2 }, now.get(Calendar.DATE));
		int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		Host.assertDigits(clock, 0, new int[] { R.id.main_hour1, R.id.main_hour2 }, hour);
		Host.assertDigits(clock, 0, new int[] { R.id.main_minute1, R.id.main_minute2 }, now.get(Calendar.MINUTE));
		// The AM/PM image is indexed by AM_PM, 0 or 1. The seconds image is only checked as
		// present because it changes. Only today's weekday has an image, and the other days show
		// no drawable.
		assertEquals(STYLE_AMPM[0][now.get(Calendar.AM_PM)], Host.image(clock, R.id.main_ampm));
		assertTrue(Host.image(clock, R.id.main_second1) != 0);
		int[] days = { R.id.main_sun, R.id.main_mon, R.id.main_tue, R.id.main_wed, R.id.main_thu, R.id.main_fri, R.id.main_sat };
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		for (int day = 0; day < 7; day++) {
			assertEquals(day == today ? STYLE_WEEK[0][day] : 0, Host.image(clock, days[day]));
		}

		// paused and resumed, as under a dialog, it keeps one timer
		int timers = timers();
		// The counts match only if pausing ends the running timer before resuming starts another.
		controller.pause().resume();
		assertEquals(timers, timers());
		controller.pause().stop();
	}

	/** The clock timers running once a stopped one has had time to end. */
	private static int timers() throws InterruptedException {
		// The 250 ms sleep gives a stopped timer time to exit; a thread counts once if any frame
		// belongs to DigitalClock$TimeThread, hence the break.
		Thread.sleep(250);
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(DigitalClock.class.getName() + "$TimeThread")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void menuOpensSettingAlarmsAndAbout() {
		DigitalClock clock = launch().get();
		Menu menu = new RoboMenu(clock);
		// The menu order is Setting, alarm list, About. Taking the first two started activities
		// off the queue leaves About as the next one for Host.next.
		clock.onCreateOptionsMenu(menu);
		int[] titles = { R.string.digitalClock_setting, R.string.digitalClock_edit, R.string.digitalClock_about };
		Class<?>[] screens = { Setting.class, AlarmManager.class };
		for (int i = 0; i < 3; i++) {
			assertEquals(app.getString(titles[i]), menu.getItem(i).getTitle().toString());
			clock.onOptionsItemSelected(menu.getItem(i));
			if (i < 2) {
				assertEquals(screens[i].getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
			}
		}
		About about = Host.next(About.class);
		int[][] rows = { { R.id.widget65, R.string.about_version, R.string.about_versionValue },
				{ R.id.widget66, R.string.about_developer, R.string.about_developerValue },
				{ R.id.widget67, R.string.about_contact, R.string.about_contactValue } };
		for (int[] row : rows) {
			// Each About row is a ViewGroup whose first two children show the label and the value.
			ViewGroup shown = (ViewGroup) about.findViewById(row[0]);
			for (int i = 0; i < 2; i++) {
				assertEquals(app.getString(row[i + 1]), ((TextView) shown.getChildAt(i)).getText().toString());
			}
		}
	}

	@Test
	public void backFinishesTheClock() {
		DigitalClock clock = launch().get();
		Host.back(clock);
		assertTrue(clock.isFinishing());
	}

	private static float brightness(DigitalClock clock) {
		// screenBrightness is a 0 to 1 fraction, so multiplying by 255 gives values such as 165.
		return clock.getWindow().getAttributes().screenBrightness * 255;
	}

	private static void touch(DigitalClock clock, int action, float y) {
		clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	/** A finger put down at from and moved to to, moves times. */
	private static void slide(DigitalClock clock, float from, float to, int moves) {
		touch(clock, MotionEvent.ACTION_DOWN, from);
		for (int i = 0; i < moves; i++) {
			touch(clock, MotionEvent.ACTION_MOVE, to);
		}
		touch(clock, MotionEvent.ACTION_UP, to);
	}

	@Test
	public void slidingDimsAndBrightensWithinTheTable() {
		ActivityController<DigitalClock> controller = launch();
		DigitalClock clock = controller.get();
		// Brightness starts at 165. Eight downward moves leave it there, and one more slide with a
		// single move brings it to 125. Twenty slides each way reach the ends, 255 and 5.
		assertEquals(165, brightness(clock), 0.01);
		slide(clock, 100, 300, 8);
		assertEquals(165, brightness(clock), 0.01);
		slide(clock, 100, 300, 1);
		assertEquals(125, brightness(clock), 0.01);
		for (int i = 0; i < 20; i++) {
			slide(clock, 300, 100, 9);
		}
		assertEquals(255, brightness(clock), 0.01);
		for (int i = 0; i < 20; i++) {
			slide(clock, 100, 300, 9);
		}
		assertEquals(5, brightness(clock), 0.01);
		controller.pause().stop();

		// slide off
		Host.settings("Off", "On", "On", "On", "Off", "0");
		// Restarting makes the clock read slide Off, so 18 downward moves leave 165.
		controller.start().resume();
		slide(clock, 100, 300, 18);
		assertEquals(165, brightness(clock), 0.01);
	}

	@Test
	public void shakingWalksTheStylesAndStoresEach() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before launch so the clock can find it when it starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<DigitalClock> controller = launch();

		// Each shake flips all three axes between 0 and 100, so every reading differs from the
		// last by 100 on each axis; the fixed timestamp does not matter because the clock reads
		// the phone's time.
		float[] value = { 0 };
		// the clock reads the phone's own time and takes a reading a tenth of a second at most
		Runnable shake = () -> {
			try {
				Thread.sleep(110);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			value[0] = 100 - value[0];
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { value[0], value[0], value[0] })
					.setTimestamp(1).build());
		};
		shake.run(); // the first reading only sets where the phone was
		// Two readings per step store styles 1 to 9 in turn, and two more after 9 store 8.
		for (int style = 1; style < 10; style++) {
			shake.run();
			shake.run();
			assertEquals(Integer.toString(style), storedStyle());
		}
		shake.run();
		shake.run();
		assertEquals("8", storedStyle());
		controller.pause().stop();

		// shake off
		Host.settings("On", "Off", "On", "On", "Off", "8");
		// Restarting with shake Off and style 8 stored, six readings leave the style at 8.
		controller.start().resume();
		for (int i = 0; i < 6; i++) {
			shake.run();
		}
		assertEquals("8", storedStyle());
	}
}
