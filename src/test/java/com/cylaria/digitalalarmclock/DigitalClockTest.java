package com.cylaria.digitalalarmclock;

import static com.cylaria.aegis.Standard.STYLE_AMPM;
import static com.cylaria.aegis.Standard.STYLE_MUMERIC;
import static com.cylaria.aegis.Standard.STYLE_WEEK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class DigitalClockTest {

	private Context app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<DigitalClock> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DigitalClock.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DigitalClock.class, intent).setup();
	}

	/** Lets the clock redraw and gives the time it drew, trying again over a minute's turn. */
	private static Calendar tick() throws InterruptedException {
		while (true) {
			Calendar before = Calendar.getInstance();
			Thread.sleep(150);
			Host.idle();
			Calendar after = Calendar.getInstance();
			if (before.get(Calendar.MINUTE) == after.get(Calendar.MINUTE)) {
				return after;
			}
		}
	}

	private static void assertDigits(DigitalClock clock, int style, int[] ids, int value) {
		for (int i = ids.length - 1; i >= 0; i--, value /= 10) {
			assertEquals("digit " + i, STYLE_MUMERIC[style][value % 10], Host.image(clock, ids[i]));
		}
	}

	@Test
	public void clockShowsTheTimeInTheStoredStyle() throws Exception {
		ActivityController<DigitalClock> controller = launch();
		DigitalClock clock = controller.get();
		Calendar now = tick();

		assertDigits(clock, 0, new int[] { R.id.main_year1, R.id.main_year2, R.id.main_year3, R.id.main_year4 },
				now.get(Calendar.YEAR));
		assertDigits(clock, 0, new int[] { R.id.main_month1, R.id.main_month2 }, now.get(Calendar.MONTH) + 1);
		assertDigits(clock, 0, new int[] { R.id.main_day1, R.id.main_day2 }, now.get(Calendar.DATE));
		int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		assertDigits(clock, 0, new int[] { R.id.main_hour1, R.id.main_hour2 }, hour);
		assertDigits(clock, 0, new int[] { R.id.main_minute1, R.id.main_minute2 }, now.get(Calendar.MINUTE));
		assertEquals(STYLE_AMPM[0][now.get(Calendar.AM_PM)], Host.image(clock, R.id.main_ampm));
		assertTrue(Host.image(clock, R.id.main_second1) != 0);
		int[] days = { R.id.main_sun, R.id.main_mon, R.id.main_tue, R.id.main_wed, R.id.main_thu, R.id.main_fri, R.id.main_sat };
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		for (int day = 0; day < 7; day++) {
			assertEquals(day == today ? STYLE_WEEK[0][day] : 0, Host.image(clock, days[day]));
		}
		controller.pause().stop();

		// 24-hour on: the hour runs to 23 and no AM/PM image shows
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("_id", "1");
		row.put("slidfinger", "On");
		row.put("shake", "On");
		row.put("seconds", "On");
		row.put("week", "On");
		row.put("hour", "On");
		row.put("style", "5");
		new SettingDAO(app).update(row);
		controller.start().resume();
		now = tick();
		assertDigits(clock, 5, new int[] { R.id.main_hour1, R.id.main_hour2 }, now.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, Host.image(clock, R.id.main_ampm));
		controller.pause().stop();
	}

	@Test
	public void menuOpensAbout() {
		DigitalClock clock = launch().get();
		shadowOf(clock).clickMenuItem(3);
		About about = Host.next(About.class);
		int[][] rows = { { R.id.widget65, R.string.about_version, R.string.about_versionValue },
				{ R.id.widget66, R.string.about_developer, R.string.about_developerValue },
				{ R.id.widget67, R.string.about_contact, R.string.about_contactValue } };
		for (int[] row : rows) {
			ViewGroup shown = (ViewGroup) about.findViewById(row[0]);
			for (int i = 0; i < 2; i++) {
				assertEquals(app.getString(row[i + 1]), ((TextView) shown.getChildAt(i)).getText().toString());
			}
		}
	}
}
