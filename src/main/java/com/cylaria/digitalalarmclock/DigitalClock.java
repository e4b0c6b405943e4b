/*
 * Full-screen clock screen that shows the date and time as image digits and redraws them about ten
 * times a second. On each resume, onResume reads settings row 1 through SettingDAO into a string
 * map. That map decides 24-hour mode, seconds, weekday, shake listening and the style index.
 * onResume then starts a TimeThread whose worker loop posts a message every 100 ms. The posted
 * Handler builds a new TimeStyle, which sets every ImageView from the Standard image tables.
 * Vertical finger drags step screen brightness through a fixed table, and strong accelerometer
 * changes cycle the style and save it back.
 */
package com.cylaria.digitalalarmclock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cylaria.aegis.Standard;
import com.cylaria.dao.SettingDAO;

import java.util.Calendar;
import java.util.HashMap;

public class DigitalClock extends Activity implements Standard {
	private TimeThread timeThread = null;

	/**
	 * Holds the columns of settings row 1 as strings under keys such as "slidfinger", "shake" and
	 * "style". It is reloaded on every onResume, and the shake listener writes the new "style"
	 * into it before saving the whole map.
	 */
	private HashMap<String, Object> setting_dbMap = null;
	private SettingDAO settingDAO;
	/**
	 * Set from the settings in onResume and read by TimeStyle on every tick, so changes made
	 * elsewhere show after the next resume.
	 */
	private boolean isH24,isSeconds,isWeekday;


	// Set declaration
	private final int APP_SETTING = Menu.FIRST;
	private final int APP_EDIT = Menu.FIRST + 1;
	private final int APP_ABOUT = Menu.FIRST + 2;

	// Layout declaration
	private boolean isStyleOridinal = true;

	// Brightness declaration
	private final int[] brightness_values = { 255, 205, 165, 125, 95, 75, 55, 45, 35, 25, 15, 10, 7, 5 };
	/**
	 * Index into brightness_values, valid from 0 to 13. It stays -1 until onResume sets it to 2.
	 * Higher indexes are dimmer because the table values fall.
	 */
	private int brightness_level = -1;
	/**
	 * Counts ACTION_MOVE events so that only every ninth move changes brightness by one step.
	 */
	private int finger_move_count = 0;

	// Shake declaration
	private int styleId = 0;

	// Accelerometer declaration
	private SensorManager sensorMgr;
	/**
	 * Time of the last accelerometer sample that was processed. It starts at 0, so the first
	 * sample gets a huge diffTime and a near-zero speed.
	 */
	private long shake_lastUpdate;
	private float shake_last_x;
	private float shake_last_y;
	private float shake_last_z;
	private float shake_x;
	private float shake_y;
	private float shake_z;

	/**
	 * Counts samples above the threshold. The style changes on the second one, and calm samples in
	 * between do not reset it.
	 */
	private int shake_count = 0;
	/**
	 * Y of the last ACTION_DOWN. Moves are always compared with this point, not with the previous
	 * move.
	 */
	private float inHereY = 0;
	private float shake_speed = 0;
	
	/**
	 * Accelerometer Threshold
	 */
	private float shake_threshold = 800;

	// Res string
	private String[] sytleName = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Requesting to turn off the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting fullscreen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Setting layout
		setContentView(R.layout.main);

		// Loading DB
		settingDAO = new SettingDAO(this);

		// Loading Res string
		sytleName = getResources().getStringArray(R.array.pattern_style);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume picks up any changes saved by the Setting activity before
		// returning here.
		setting_dbMap = this.getSettingData();

		isH24 = false;
		// Each key must hold a non-null string, because equals is called on the map value
		// directly.
		if(setting_dbMap.get("hour").equals(SWITCH_ON)) {
			isH24 = true;
		}

		isSeconds =  false;
		if(setting_dbMap.get("seconds").equals(SWITCH_ON)) {
			isSeconds =  true;
		}

		isWeekday =  false;
		if(setting_dbMap.get("week").equals(SWITCH_ON)) {
			isWeekday =  true;
		}	
		// Setting accelerometer
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Listening only happens when the shake setting is on; otherwise any registration of
		// sensorShake is removed.
		if(setting_dbMap.get("shake").equals(SWITCH_ON)) {
			sensorMgr.registerListener(sensorShake,
					SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
		}
		else {
			sensorMgr.unregisterListener(sensorShake);
		}

		// Getting style
		styleId = Integer.parseInt((String)setting_dbMap.get("style"));

		// Setting brightness
		brightness_level = 2;
		setBrightness(brightness_level);

		// Loading TimeStyle
		timeThread = new TimeThread();
		// A fresh worker starts on each resume; onPause clears the flag of the old one.
		new Thread(timeThread).start();
	}

	@Override
	protected void onPause() {
		// Stopping accelerometer
		sensorMgr.unregisterListener(sensorShake);
		// onResume starts a new TimeThread, so the old one ends here.
		timeThread.stop();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// stop only clears a flag, so calling it again after onPause changes nothing more.
		timeThread.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Loading menu
		menu.add(0, APP_SETTING, Menu.NONE, R.string.digitalClock_setting);
		// Order values 1 and 2 place these after the setting item, whose order is Menu.NONE (0).
		menu.add(0, APP_EDIT, 1, R.string.digitalClock_edit);
		menu.add(0, APP_ABOUT, 2, R.string.digitalClock_about);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case APP_SETTING:
			gotoSetting(Bundle.EMPTY);
			break;
		case APP_EDIT:
			gotoAlarm(Bundle.EMPTY);
			break;
		case APP_ABOUT:
			gotoAbout(Bundle.EMPTY);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Listening for single touch Event of side the screen
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Brightness dragging only works when the slidfinger setting is on.
		if(setting_dbMap.get("slidfinger").equals(SWITCH_ON)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				inHereY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				finger_move_count++;
				// Example: after nine move events with the finger below the down point (larger Y),
				// level goes from 2 to 3, so brightness drops from 165 to 125. Because inHereY is
				// not updated, holding the drag below the start keeps dimming every nine moves
				// until level 13 (value 5).
				if (finger_move_count > 8) {
					if (event.getY() > inHereY) {
						if (brightness_level < brightness_values.length - 1) {
							brightness_level++;
							setBrightness(brightness_level);
						}
					} else {
						if (brightness_level > 0) {
							brightness_level--;
							setBrightness(brightness_level);
						}
					}
					finger_move_count = 0;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Listening for hard button Event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity, not auto-repeats; the key is still passed on
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------
	/**
	 * Loading the data from DB
	 */
	private HashMap<String, Object> getSettingData() {
		HashMap<String, Object> tmpMap = new HashMap<String, Object>();

		// Always reads row id 1 and takes columns 0 to 6 in fixed order. The row must exist,
		// because the moveToFirst result is not checked.
		Cursor cur = settingDAO.findById(1L);
		cur.moveToFirst();
		
		tmpMap.put("_id", cur.getString(0));
		tmpMap.put("slidfinger", cur.getString(1));
		tmpMap.put("shake", cur.getString(2));
		tmpMap.put("seconds", cur.getString(3));
		tmpMap.put("week", cur.getString(4));
		tmpMap.put("hour", cur.getString(5));
		tmpMap.put("style", cur.getString(6));
		// The cursor is closed only after all values are copied into the map.
		cur.close();

		return tmpMap;
	}

	// ---------------------------------------------------------------
	/**
	 * Setting brightness
	 */
	private void setBrightness(int level) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Converts a table entry to the 0..1 range the window expects; for example, level 0 gives
		// 255/255 = 1.0.
		lp.screenBrightness = brightness_values[level] / 255.0f;
		this.getWindow().setAttributes(lp);
	}

	// ---------------------------------------------------------------
	/**
	 * Starting the Setting activity for a result
	 */
	private void gotoSetting(Bundle bundle) {
		Intent intent = new Intent(this, Setting.class);
		intent.putExtras(bundle);
		// Menu.FIRST is 1, so the three launchers use request codes 0, 1 and 2.
		startActivityForResult(intent, APP_SETTING - 1);
	}

	/**
	 * Starting the Alarm activity for a result
	 */
	private void gotoAlarm(Bundle bundle) {
		// AlarmManager here resolves to a class in this package, since android.app.AlarmManager is
		// not imported.
		Intent intent = new Intent(this, AlarmManager.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, APP_EDIT - 1);
	}

	/**
	 * Starting the About activity for a result
	 */
	private void gotoAbout(Bundle bundle) {
		Intent intent = new Intent(this, About.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, APP_ABOUT - 1);
	}

	// ---------------------------------------------------------------
	/**
	 * Accelerometer listener
	 */
	private SensorListener sensorShake = new SensorListener() {
		public void onAccuracyChanged(int sensor, int accuracy) {}

		public void onSensorChanged(int sensor, float[] values) {
			if (sensor != SensorManager.SENSOR_ACCELEROMETER)
				return;

			long curTime = System.currentTimeMillis();
			// At most one sample per 100 ms is processed; faster samples are dropped without
			// updating the previous values.
			if ((curTime - shake_lastUpdate) > 100) {
				long diffTime = (curTime - shake_lastUpdate);
				shake_lastUpdate = curTime;

				shake_x = values[SensorManager.DATA_X];
				shake_y = values[SensorManager.DATA_Y];
				shake_z = values[SensorManager.DATA_Z];

				// Speed is the absolute change in the summed axes per millisecond, times 10000.
				// Example: a change of 9 over 100 ms gives 9 / 100 * 10000 = 900, which is above
				// the 800 threshold.
				shake_speed = Math.abs(shake_x + shake_y + shake_z
						- shake_last_x - shake_last_y - shake_last_z)
						/ diffTime * 10000;

				if (shake_speed > shake_threshold) {
					shake_count++;
					if (shake_count > 1) {
						// The style index bounces back and forth across the style names. With
						// three names it goes 0, 1, 2, then flips direction at the end to 1, 0,
						// then flips again to 1, 2.
						if (isStyleOridinal) {
							if (styleId < sytleName.length - 1) {
								styleId++;
							} else {
								isStyleOridinal = false;
								styleId--;
							}
						} else {
							if (styleId > 0) {
								styleId--;
							} else {
								isStyleOridinal = true;
								styleId++;
							}
						}
					
						shake_count = 0;

						// Saving keeps the style across resumes. The running TimeThread already
						// shows it on its next tick, because the handler reads styleId each time.
						setting_dbMap.put("style", Integer.toString(styleId));
						settingDAO.update(setting_dbMap);
					}
				}

				// Previous values are updated on every processed sample, not only on shakes, so
				// speed always compares neighbouring samples.
				shake_last_x = shake_x;
				shake_last_y = shake_y;
				shake_last_z = shake_z;
			}
		}
	};

	// ===============================================================
	/**
	 * Class Name:TimeStyle
	 * Function:Set time style
	 */
	private class TimeStyle {
		private Calendar calendar = null;

		private int styleID = 0;

		private ImageView main_sign1;
		private ImageView main_sign2;
		private ImageView main_sign22;

		private ImageView main_ampm;

		private ImageView main_year1;
		private ImageView main_year2;
		private ImageView main_year3;
		private ImageView main_year4;

		private ImageView main_month1;
		private ImageView main_month2;

		private ImageView main_day1;
		private ImageView main_day2;

		private ImageView main_hour1;
		private ImageView main_hour2;

		private ImageView main_minute1;
		private ImageView main_minute2;

		private ImageView main_second1;
		private ImageView main_second2;

		private ImageView main_mon;
		private ImageView main_tue;
		private ImageView main_wed;
		private ImageView main_thu;
		private ImageView main_fri;
		private ImageView main_sat;
		private ImageView main_sun;

		/**
		 * Initialization TimeStyle
		 */
		public TimeStyle(int styleID, boolean isH24) {
			// The constructor does all the work: it looks up the views, takes one time snapshot
			// and sets every image. A new instance is built on every tick.
			this.styleID = styleID;

			main_sign1 = (ImageView) findViewById(R.id.main_sign1);
			main_sign2 = (ImageView) findViewById(R.id.main_sign2);
			main_sign22 = (ImageView) findViewById(R.id.main_sign22);

			main_ampm = (ImageView) findViewById(R.id.main_ampm);

			main_year1 = (ImageView) findViewById(R.id.main_year1);
			main_year2 = (ImageView) findViewById(R.id.main_year2);
			main_year3 = (ImageView) findViewById(R.id.main_year3);
			main_year4 = (ImageView) findViewById(R.id.main_year4);

			main_month1 = (ImageView) findViewById(R.id.main_month1);
			main_month2 = (ImageView) findViewById(R.id.main_month2);

			main_day1 = (ImageView) findViewById(R.id.main_day1);
			main_day2 = (ImageView) findViewById(R.id.main_day2);

			main_hour1 = (ImageView) findViewById(R.id.main_hour1);
			main_hour2 = (ImageView) findViewById(R.id.main_hour2);

			main_minute1 = (ImageView) findViewById(R.id.main_minute1);
			main_minute2 = (ImageView) findViewById(R.id.main_minute2);

			main_second1 = (ImageView) findViewById(R.id.main_second1);
			main_second2 = (ImageView) findViewById(R.id.main_second2);

			main_mon = (ImageView) findViewById(R.id.main_mon);
			main_tue = (ImageView) findViewById(R.id.main_tue);
			main_wed = (ImageView) findViewById(R.id.main_wed);
			main_thu = (ImageView) findViewById(R.id.main_thu);
			main_fri = (ImageView) findViewById(R.id.main_fri);
			main_sat = (ImageView) findViewById(R.id.main_sat);
			main_sun = (ImageView) findViewById(R.id.main_sun);

			// A single Calendar snapshot keeps all digits consistent within one redraw.
			this.calendar = Calendar.getInstance();

			setSign(); // "/"
			setDateStyle(); // yyyyMMdd
			setWeekStyle(); // E
			setAmpmStyle(isH24); // a
			setTimeStyle(isH24); // HHmmss
		}

		/**
		 * Setting sign
		 */
		private void setSign() {
			main_sign1.setImageResource(STYLE_SIGN[styleID]);
			main_sign2.setImageResource(STYLE_SIGN2[styleID]);
			main_sign22.setImageResource(STYLE_SIGN2[styleID]);
		}

		/**
		 * Setting date style
		 */
		private void setDateStyle() {
			// Splits the year into four digit indexes, for example 2024 into 2, 0, 2, 4. This
			// works for years below 10000.
			int first = calendar.get(Calendar.YEAR) / 1000;
			int second = (calendar.get(Calendar.YEAR) % 1000) / 100;
			int thrid = (calendar.get(Calendar.YEAR) % 100) / 10;
			int four = (calendar.get(Calendar.YEAR) % 10);

			main_year1.setImageResource(STYLE_MUMERIC[styleID][first]);
			main_year2.setImageResource(STYLE_MUMERIC[styleID][second]);
			main_year3.setImageResource(STYLE_MUMERIC[styleID][thrid]);
			main_year4.setImageResource(STYLE_MUMERIC[styleID][four]);

			// Calendar.MONTH counts from 0, so adding 1 turns 8 into 9, shown as 0 and 9.
			first = (calendar.get(Calendar.MONTH) + 1) / 10;
			second = (calendar.get(Calendar.MONTH) + 1) % 10;

			main_month1.setImageResource(STYLE_MUMERIC[styleID][first]);
			main_month2.setImageResource(STYLE_MUMERIC[styleID][second]);

			first = calendar.get(Calendar.DATE) / 10;
			second = calendar.get(Calendar.DATE) % 10;

			main_day1.setImageResource(STYLE_MUMERIC[styleID][first]);
			main_day2.setImageResource(STYLE_MUMERIC[styleID][second]);
		}

		/**
		 * Setting week style
		 */
		private void setWeekStyle() {
			// Resource 0 clears every weekday image, so only today's image is set below.
			main_mon.setImageResource(0);
			main_tue.setImageResource(0);
			main_wed.setImageResource(0);
			main_thu.setImageResource(0);
			main_fri.setImageResource(0);
			main_sat.setImageResource(0);
			main_sun.setImageResource(0);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives the column in
			// STYLE_WEEK, with Sunday at 0.
			int index = calendar.get(Calendar.DAY_OF_WEEK);
			index -= 1;

			if(isWeekday==true) {
				switch (index) {
				case 0:
					main_sun.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 1:
					main_mon.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 2:
					main_tue.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 3:
					main_wed.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 4:
					main_thu.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 5:
					main_fri.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				case 6:
					main_sat.setImageResource(STYLE_WEEK[styleID][index]);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Setting a-m/a-p style
		 */
		private void setAmpmStyle(boolean isH24) {
			// AM_PM is 0 or 1 and picks the column in STYLE_AMPM; the image is cleared in 24-hour
			// mode.
			int ampm = calendar.get(Calendar.AM_PM);

			if(isH24==false) {
				main_ampm.setImageResource(STYLE_AMPM[styleID][ampm]);
			}
			else {
				main_ampm.setImageResource(0);
			}
		}

		/**
		 * Setting time style
		 */
		private void setTimeStyle(boolean isH24) {
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int hour2 = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			if(isH24==true) {
				main_hour1.setImageResource(STYLE_MUMERIC[styleID][hour/10]);
				main_hour2.setImageResource(STYLE_MUMERIC[styleID][hour%10]);
			}
			else {
				// Calendar.HOUR is 0 at both noon and midnight, so those cases show 12. Other
				// times use HOUR, for example 15:07 gives 3, drawn as 0 and 3.
				if(hour==12 || hour==0) {
					main_hour1.setImageResource(STYLE_MUMERIC[styleID][1]);
					main_hour2.setImageResource(STYLE_MUMERIC[styleID][2]);
				}
				else {
					main_hour1.setImageResource(STYLE_MUMERIC[styleID][hour2/10]);
					main_hour2.setImageResource(STYLE_MUMERIC[styleID][hour2%10]);
				}
			}

			main_minute1.setImageResource(STYLE_MUMERIC[styleID][minute/10]);
			main_minute2.setImageResource(STYLE_MUMERIC[styleID][minute%10]);

			// When seconds are off, both second images are cleared with resource 0 instead of left
			// showing stale digits.
			if(isSeconds==true) {
				main_second1.setImageResource(STYLE_MUMERIC[styleID][second/10]);
				main_second2.setImageResource(STYLE_MUMERIC[styleID][second%10]);
			} else {
				main_second1.setImageResource(0);
				main_second2.setImageResource(0);
			}
		}
	}

	// ===============================================================
	/**
	 * Class Name: TimeThread
	 * Function:The time thread
	 */
	private class TimeThread implements Runnable {
		private boolean isRun = false;
		private Message msg;
		/**
		 * Message code that tells the handler to redraw.
		 */
		private final int FREQUANCY = 0x1234;
		/**
		 * The Handler is created while TimeThread is built in onResume on the main thread, so
		 * handleMessage runs there and may touch views.
		 */
		private Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FREQUANCY:
					// styleId and isH24 are read as they stand when each message is handled.
					new TimeStyle(styleId, isH24);
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Initialization TimeThread
		 */
		public TimeThread() {
			isRun = true;
		}

		public void stop() {
			isRun = false;
		}

		/**
		 * Thread run()
		 */
		public void run() {
			try {
				// Posts one redraw every 100 ms until stop clears isRun. An interrupt ends the
				// loop silently.
				while(isRun) {
					msg = new Message();
					msg.what = FREQUANCY;
					myHandler.sendMessage(msg);
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {}
		}
	}
}
