/*
 * Screen that creates or edits one alarm. onCreate reads the 12/24-hour setting, then fills the
 * working map mapDB either from the stored row (edit) or from defaults and the current time
 * (create). Four buttons open dialogs for time, repeat days, sound and name. Each dialog writes
 * its choice into mapDB and the matching label, and the sound dialog also plays a preview through
 * the shared MediaPlayer. myDate carries the chosen time throughout. On the back key,
 * finishProcess copies state, name, hour and minute into mapDB and schedules or cancels the system
 * alarm; the map is then added or updated through AlarmDAO and the screen closes.
 */
package com.cylaria.digitalalarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylaria.aegis.Standard;
import com.cylaria.dao.AlarmDAO;
import com.cylaria.dao.SettingDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The unqualified constants such as SWITCH_ON, BUNDLE_ITEMID and ALARM_ACTION come from Standard,
 * and the activity itself is the click listener for all four buttons.
 */
public class Alarm extends Activity implements Standard, View.OnClickListener {
	private TextView editAlarm_tv011;
	private TextView editAlarm_tv022;
	private TextView editAlarm_tv033;
	private TextView editAlarm_tv044;
	private CheckBox editAlarm_chb00;
	private Button editAlarm_btn01;
	private Button editAlarm_btn02;
	private Button editAlarm_btn03;
	private Button editAlarm_btn04;
	private EditText name_EditText;

	// 声明存储repeat字符串的变量
	private StringBuffer strbuf;
	/**
	 * Both formats render myDate, and the choice between them follows is_display_h24; for example
	 * 19:05 shows as 19:05 or as 07:05 PM.
	 */
	private SimpleDateFormat h12Format;
	private SimpleDateFormat h24Format;
	/**
	 * Shared scratch calendar: timeDisplayFormat and initEdit set its hour and minute, and
	 * callAlarm resets it to now before building the trigger time.
	 */
	private Calendar calendar;
	/**
	 * The alarm time as chosen so far. finishProcess saves its hour and minute and callAlarm
	 * schedules from it, so every path that changes the time must rebuild it.
	 */
	private Date myDate;
	/**
	 * myHour and myMinute only set where the time picker opens; saving and scheduling read myDate
	 * instead.
	 */
	private int myHour;
	private int myMinute;
	private MediaPlayer myPlayer;
	private AlarmDAO alarmDBA;
	/**
	 * Working copy of the alarm row, keyed by column name with string values. All seven day keys
	 * must be present before repeatState, repeatDisplay or the repeat toggles read them.
	 */
	private Map<String, Object> mapDB;

	// 是否 为公制单位标志 true:公制单位 , false:英制单位
	private boolean is_display_h24 = false;

	// 表示是 create还是 edit...。。true是 create，false是 edit。。
	private boolean createOrSave = true;

	/**
	 * Alarm row id, used both as the PendingIntent request code and as the ALARM_FLAG extra, so
	 * scheduling and cancelling the same alarm address the same PendingIntent.
	 */
	private int alarm_service_flag = 0;
	private String[] soundName=null;
	private String[] repeatName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alarm);
		editAlarm_tv011 = (TextView) this.findViewById(R.id.editAlarm_tv011);
		editAlarm_tv022 = (TextView) this.findViewById(R.id.editAlarm_tv022);
		editAlarm_tv033 = (TextView) this.findViewById(R.id.editAlarm_tv033);
		editAlarm_tv044 = (TextView) this.findViewById(R.id.editAlarm_tv044);
		editAlarm_chb00 = (CheckBox) this.findViewById(R.id.editAlarm_chb00);

		editAlarm_btn01 = (Button) this.findViewById(R.id.editAlarm_btn01);
		editAlarm_btn02 = (Button) this.findViewById(R.id.editAlarm_btn02);
		editAlarm_btn03 = (Button) this.findViewById(R.id.editAlarm_btn03);
		editAlarm_btn04 = (Button) this.findViewById(R.id.editAlarm_btn04);

		// 初始化 sound和 repeat数组
		soundName = this.getResources().getStringArray(R.array.pattern_sound);
		repeatName = this.getResources().getStringArray(R.array.pattern_repeat2);
		// 实例化mapDB集合
		mapDB = new HashMap<String, Object>();
		// 实例化alarmDBA数据访问类
		alarmDBA = new AlarmDAO(this);
		// 获取数据库中house选项，为真时为 公制单位H24，否则就为英制单位 H12
		diplayH24orH12();

		calendar = Calendar.getInstance();
		myHour = calendar.get(Calendar.HOUR_OF_DAY);
		myMinute = calendar.get(Calendar.MINUTE);

		h12Format = new SimpleDateFormat("hh:mm a");
		h24Format = new SimpleDateFormat("HH:mm");

		// Initialize the time display.
		myDate = new Date(calendar.getTimeInMillis());

		myPlayer = new MediaPlayer();
		// Register onClickListener on button.
		editAlarm_btn01.setOnClickListener(this);
		editAlarm_btn02.setOnClickListener(this);
		editAlarm_btn03.setOnClickListener(this);
		// set name EditText,Button ClickListener.
		editAlarm_btn04.setOnClickListener(this);

		// 有 itemID参数且大于0时为编辑模式，否则为创建模式。
		try {
			// getExtras() returns null when the intent carries no extras, and the resulting
			// NullPointerException lands in the catch, so a bare launch opens in create mode; an
			// id of 0 or below also means create.
			long itemID = this.getIntent().getExtras().getLong(BUNDLE_ITEMID);
			if (itemID > 0) {
				// 呼叫编辑模式
				initEdit(itemID);
				createOrSave = false;// 不为创建了，改成编辑
			} else {
				// 不存在Alarm对象，呼叫创建模式
				initCreate();
				createOrSave = true;// 为创建模式
			}
		} catch (Exception e) {
			// 不存在Alarm对象，呼叫创建模式
			initCreate();
			createOrSave = true;// 为创建模式
		}
	}

	/**
	 * 
	 * 点击手机上的退键退出时，保存。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// finishProcess must run before saving because it fills state, hour and minute, keys
			// that create mode does not otherwise put into mapDB.
			finishProcess();
			if (createOrSave) {
				// 添加 Alarm数据
				alarmDBA.add(mapDB);
			} else {
				// 更新Alarm数据
				alarmDBA.update(mapDB);
			}
			// 结束
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Show a TimePickerDialog to set reminder time.
		case R.id.editAlarm_btn01:
			// The picker opens at myHour:myMinute and uses the same 12/24-hour mode as the labels.
			new TimePickerDialog(this, timeSetListener, myHour, myMinute,
					is_display_h24).show();
			break;
		case R.id.editAlarm_btn02:
			// Items are pre-checked from repeatState, whose Monday-first order matches the
			// which-to-day mapping in repeatMultiChoice.
			new AlertDialog.Builder(this).setTitle(R.string.alarm_repeat)
					.setMultiChoiceItems(R.array.pattern_repeat,
							repeatState(), repeatMultiChoice).show();
			break;
		case R.id.editAlarm_btn03:
			// 检索 sound
			String soundString = mapDB.get("sound").toString();
			// 解析 sound 将其转换成整形 0-3
			int soundID=Integer.parseInt(soundString);
			// The stored index preselects the current sound; tapping an item saves and previews it
			// while the dialog stays open.
			AlertDialog.Builder repeatBuilder = new AlertDialog.Builder(this)
			.setTitle(R.string.alarm_sound)
			.setSingleChoiceItems(R.array.pattern_sound, soundID, soundClick);
			repeatBuilder.setOnKeyListener(soundOnkey);
			// Closing the dialog, by touching outside it too, ends the preview.
			repeatBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ringingStop();
				}
			});
			repeatBuilder.show();
		break;
		case R.id.editAlarm_btn04:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.alarm_name_title).setPositiveButton(
							R.string.alarm_name_btn, nameClick);

			name_EditText = new EditText(this);
			name_EditText.setText(editAlarm_tv044.getText());
			// The name stored here is replaced by finishProcess with the label text, so the label
			// is what finally gets saved.
			mapDB.put("name",editAlarm_tv044.getText());
			builder.setView(name_EditText);
			builder.show();
			break;
		}
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// timeDisplayFormat also moves calendar and myDate to the picked time, and
			// finishProcess saves the hour and minute from myDate. The picker reopens at it.
			myHour = hourOfDay;
			myMinute = minute;
			editAlarm_tv011.setText(timeDisplayFormat(Integer
					.toString(hourOfDay), Integer.toString(minute)));
		}
	};

	// 点击选择 repeat Button,触发的事件
	private DialogInterface.OnMultiChoiceClickListener repeatMultiChoice = new DialogInterface.OnMultiChoiceClickListener() {
		// The toggle flips whatever mapDB holds and ignores isChecked; the two stay in step
		// because the dialog was opened with repeatState. Example: which 4 flips friday from off
		// to on, and the label is rebuilt.
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			switch (which) {
			case 0:
				weekChecked("monday");
				break;
			case 1:
				weekChecked("tuesday");
				break;
			case 2:
				weekChecked("wednesday");
				break;
			case 3:
				weekChecked("thursday");
				break;
			case 4:
				weekChecked("friday");
				break;
			case 5:
				weekChecked("saturday");
				break;
			case 6:
				weekChecked("sunday");
				break;
			}
			editAlarm_tv022.setText(repeatDisplay());
		}

		private void weekChecked(String weekOfDay) {
			// Any value other than SWITCH_OFF becomes SWITCH_OFF, and SWITCH_OFF becomes
			// SWITCH_ON; the key must already exist in mapDB.
			if (mapDB.get(weekOfDay).equals(SWITCH_OFF)) {
				mapDB.put(weekOfDay, SWITCH_ON);
			} else {
				mapDB.put(weekOfDay, SWITCH_OFF);
			}
		}
	};
	
	// 点击 sound
	private DialogInterface.OnClickListener soundClick = new DialogInterface.OnClickListener() {
		public void onClick(
				DialogInterface dialog, int position) {
			// 将 选中的 position值转换成字符串存储如 mapDB集合中.
			mapDB.put("sound", Integer.toString(position));
			// The previous preview player is stopped and released before it is replaced, so two
			// sounds never play at once.
			ringingStop();
			switch (position) {
			case 0:
				editAlarm_tv033.setText(soundName[0]);
				myPlayer = MediaPlayer.create(Alarm.this,
						R.raw.big);
				break;
			case 1:
				editAlarm_tv033.setText(soundName[1]);
				myPlayer = MediaPlayer.create(Alarm.this, R.raw.one);
				break;
			case 2:
				editAlarm_tv033.setText(soundName[2]);
				myPlayer = MediaPlayer.create(Alarm.this, R.raw.two);
				break;
			case 3:
				editAlarm_tv033.setText(soundName[3]);
				myPlayer = MediaPlayer.create(Alarm.this,
						R.raw.three);
				break;

			default:
				break;
			}
			// The preview starts at once and is released again by ringingStop on the next choice,
			// on cancel, or in onDestroy.
			myPlayer.start();
		}
	};
	
	// DialogInterface上加上Key时间监听
	DialogInterface.OnKeyListener soundOnkey=new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Any key event in the sound dialog releases the preview. Returning false lets the
			// dialog still handle the key, so Back still closes it.
			myPlayer.release();
			return false;
		}
	}; 

	// 点击自定义name
	private DialogInterface.OnClickListener nameClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The typed name reaches only the label here; finishProcess later copies the label
			// into mapDB.
			editAlarm_tv044.setText(name_EditText.getText());
		}
	};

	// 数据设置到repeat Button上。
	public String repeatDisplay() {
		// repeatName is offset by one from the day order: index 0 is the no-repeat label and 1 to
		// 7 are Monday to Sunday. Example: with monday and friday on, the result is repeatName[1]
		// + " " + repeatName[5] + " ", trailing space kept.
		strbuf = new StringBuffer();
		if (mapDB.get("monday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[1] + " ");
		}
		if (mapDB.get("tuesday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[2] + " ");
		}
		if (mapDB.get("wednesday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[3] + " ");
		}
		if (mapDB.get("thursday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[4] + " ");
		}
		if (mapDB.get("friday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[5] + " ");
		}
		if (mapDB.get("saturday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[6] + " ");
		}
		if (mapDB.get("sunday").equals(SWITCH_ON)) {
			strbuf.append(repeatName[7] + " ");
		}
		// 判断
		if (strbuf != null && strbuf.length() > 1) {
			return strbuf.toString();
		} else {
			return repeatName[0];
		}
	}

	/*
	 * 表将-时-分转换 hh以12或者24小时制输出。如：07:45 AM
	 */
	public String timeDisplayFormat(String hourOfDay, String minute) {
		// Only hour and minute change and the calendar's date stays. myDate is rebuilt so later
		// saving and scheduling see the new time; for example "19" and "5" in 24-hour mode give
		// 19:05.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourOfDay));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
		myDate = new Date(calendar.getTimeInMillis());
		if (is_display_h24) {
			return h24Format.format(myDate);
		} else {
			return h12Format.format(myDate);
		}
	}

	// 将数据库中的公制和英制单位拿出来做判断，为真时为 公制单位H24，否则就为英制单位 H12
	private void diplayH24orH12() {
		SettingDAO settingDba = new SettingDAO(this);
		// Setting row 1 is read, and only when column 5 equals SWITCH_ON is 24-hour display
		// chosen; any other value keeps 12-hour.
		Cursor cur = settingDba.findById(1L);
		cur.moveToFirst();// 移动第一条指针，因为只有一条数据。_id为 1
		this.is_display_h24 = false;

		// 获取英制或公制状态
		if (cur.getString(5).equals(SWITCH_ON)) {
			this.is_display_h24 = true;
		}
		if (cur != null) {
			cur.close();
		}
	}

	// 返回周一至周日 repeat的选中状态
	private boolean[] repeatState() {
		boolean is_mon = false;
		boolean is_tue = false;
		boolean is_wen = false;
		boolean is_thur = false;
		boolean is_fri = false;
		boolean is_sat = false;
		boolean is_sun = false;
		// 星期一
		if (mapDB.get("monday").equals(SWITCH_ON)) {
			is_mon = true;
		}
		// 星期二
		if (mapDB.get("tuesday").equals(SWITCH_ON)) {
			is_tue = true;
		}
		// 星期三
		if (mapDB.get("wednesday").equals(SWITCH_ON)) {
			is_wen = true;
		}
		// 星期四
		if (mapDB.get("thursday").equals(SWITCH_ON)) {
			is_thur = true;
		}
		// 星期五
		if (mapDB.get("friday").equals(SWITCH_ON)) {
			is_fri = true;
		}
		// 星期六
		if (mapDB.get("saturday").equals(SWITCH_ON)) {
			is_sat = true;
		}
		// 星期日
		if (mapDB.get("sunday").equals(SWITCH_ON)) {
			is_sun = true;
		}
		
		// Order Monday to Sunday matches dialog items 0 to 6.
		return new boolean[]{is_mon, is_tue,is_wen,is_thur,is_fri,is_sat,is_sun};
	}

	/**
	 * 初始化编辑模式
	 */
	private void initEdit(long itemID) {
		// Column order of the alarm row: 0 _id, 1 name, 2 state, 3 sound, 4 hour, 5 minute, and 6
		// to 12 Monday to Sunday.
		Cursor cur = alarmDBA.findById(itemID);
		cur.moveToFirst();// 移动第一条指针，因为只有一条数据。
		// 将值存储到map集合中。
		mapDB.put("_id", cur.getString(0));
		mapDB.put("name", cur.getString(1));
		mapDB.put("state", cur.getString(2));
		mapDB.put("sound", cur.getString(3));
		mapDB.put("hour", cur.getString(4));
		mapDB.put("minute", cur.getString(5));
		mapDB.put("monday", cur.getString(6));
		mapDB.put("tuesday", cur.getString(7));
		mapDB.put("wednesday", cur.getString(8));
		mapDB.put("thursday", cur.getString(9));
		mapDB.put("friday", cur.getString(10));
		mapDB.put("saturday", cur.getString(11));
		mapDB.put("sunday", cur.getString(12));
		// 闹钟服务启用 标记
		alarm_service_flag = Integer.parseInt(mapDB.get("_id")
				.toString());

		// 将闹钟设置的时、分设到 calendar中
		calendar.set(Calendar.HOUR_OF_DAY, cur.getInt(4));
		calendar.set(Calendar.MINUTE, cur.getInt(5));
		myHour = calendar.get(Calendar.HOUR_OF_DAY);
		myMinute = calendar.get(Calendar.MINUTE);
		if (cur != null) {
			cur.close();
		}

		// 判断checkBox是否选中。
		if (mapDB.get("state").equals(SWITCH_ON)) {
			editAlarm_chb00.setChecked(true);
		} else {
			editAlarm_chb00.setChecked(false);
		}

		// 检索 sound
		String soundString = mapDB.get("sound").toString();
		// 解析 sound 将其转换成整形 0-3
		int soundID=Integer.parseInt(soundString);
		// 显示 editAlarm_tv011 time...
		editAlarm_tv011.setText(this.timeDisplayFormat((String) mapDB.get("hour"),
				(String) mapDB.get("minute")));
		// 显示 editAlarm_tv033 sound...
		editAlarm_tv033.setText(soundName[soundID]);
		// 显示 editAlarm_tv044 name...
		editAlarm_tv044.setText((String) mapDB.get("name"));
		// 显示 editAlarm_tv022 repeat...
		editAlarm_tv022.setText(this.repeatDisplay());
	}

	/**
	 *初始化创建模式
	 */
	private void initCreate() {
		Cursor cur = null;
		try {
			cur = alarmDBA.findLastId();
			cur.moveToFirst();// 移动第一条指针
			// 闹钟服务启用 标记: the _id the new row gets, one past the last the table has given
			alarm_service_flag = cur.getInt(0) + 1;
			if (cur != null) {
				cur.close();
			}
		} catch (Exception e) {
			// 闹钟服务启用 标记,为 1: the first row of a table that never had one gets _id 1
			alarm_service_flag = 1;
			if (cur != null) {
				cur.close();
			}
		}
		// Create mode starts enabled, at the current time held in myDate, with sound 0, the
		// default name and no repeat days; state, hour and minute are added later by
		// finishProcess.
		String alarmName = this.getString(R.string.alarm_nameValue);
		// 设置时间根据是否 h24Format 或者 h12Format显示时间，格式化显示时间
		editAlarm_chb00.setChecked(true);
		if (is_display_h24) {
			editAlarm_tv011.setText(h24Format.format(myDate));
		} else {
			editAlarm_tv011.setText(h12Format.format(myDate));
		}
		// 将数据存储到map集合中
		mapDB.put("sound", "0");
		mapDB.put("name", alarmName);
		mapDB.put("monday", SWITCH_OFF);
		mapDB.put("tuesday", SWITCH_OFF);
		mapDB.put("wednesday", SWITCH_OFF);
		mapDB.put("thursday", SWITCH_OFF);
		mapDB.put("friday", SWITCH_OFF);
		mapDB.put("saturday", SWITCH_OFF);
		mapDB.put("sunday", SWITCH_OFF);
		// 默认情况下, Repeat显示 repeatName[0].
		editAlarm_tv022.setText(repeatName[0]);
		// 显示 editAlarm_tv033 sound...
		editAlarm_tv033.setText(soundName[0]);
		// 显示 editAlarm_tv044 name...
		editAlarm_tv044.setText(alarmName);
	}

	// Leaving the screen ends the sound preview.
	@Override
	protected void onDestroy() {
		ringingStop();
		super.onDestroy();
	}

	private void ringingStop() {
		// stop throws IllegalStateException when the player is in a state that cannot stop, such
		// as already released; it is ignored so release still runs. myPlayer keeps pointing at the
		// released player afterwards.
		if (myPlayer != null) {
			try {
				myPlayer.stop();
			} catch (IllegalStateException e) {
			}
			myPlayer.release();
		}
	}

	// 启动CallAlarm服务
	private void callAlarm() {
		Date date = new Date();
		// The trigger is built from today's date with myDate's hour and minute, and seconds and
		// milliseconds zeroed.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 调整 时 分 秒
		calendar.set(Calendar.HOUR_OF_DAY, myDate.getHours());
		calendar.set(Calendar.MINUTE, myDate.getMinutes());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 判断 时间是否已经过了闹钟设置的时间
		if (date.getHours() > myDate.getHours()) {
			// 过了设置的时间闹钟，就把触发闹钟的日子，往后调一天。
			calendar.set(Calendar.DAY_OF_MONTH, myDate.getDate() + 1);
		} else if (date.getHours() == myDate.getHours()) {
			// 再判断，分钟时间
			if (date.getMinutes() >= myDate.getMinutes()) {
				// 过了设置的时间闹钟，就把触发闹钟的日子，往后调一天。
				calendar.set(Calendar.DAY_OF_MONTH, myDate.getDate() + 1);
			}
		}

		// 由id获取唯一标示，启动CallAlarm服务
		Intent intent = new Intent(this, CallAlarm.class);
		// flag: 能只携带 CallALarm服务参数服务，通过 CallAlarm.class获取数据
		intent.putExtra(ALARM_FLAG, alarm_service_flag);
		intent.setAction(ALARM_ACTION);
		// requestCode: 使用 alarm_service_flag作为 PendingIntent的 requestCode, one per alarm
		PendingIntent sender = PendingIntent.getBroadcast(this, alarm_service_flag, intent,
				0);
		// 获取闹钟管理器--->AlarmManager.RTC_WAKEUP(设置闹钟唤醒时间),增加闹钟功能
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 由当前服务，PendingIntent启动CallAlarm服务，触发时间为设置闹钟时间
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	// 结束 CallAlarm服务
	private void cancelAlarm() {
		// 由id获取唯一标示，结束CallAlarm服务
		Intent intent = new Intent(this, CallAlarm.class);
		// flag: 能只携带 CallALarm参数服务，通过 CallAlarm.class获取数据
		intent.putExtra(ALARM_FLAG, alarm_service_flag);
		intent.setAction(ALARM_ACTION);
		// requestCode: 使用 alarm_service_flag作为 PendingIntent的 requestCode
		PendingIntent sender = PendingIntent.getBroadcast(this, alarm_service_flag, intent,
				0);
		// 获取闹钟管理器
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 由当前服务，PendingIntent结束CallAlarm服务
		alarmMgr.cancel(sender);
	}

	private void finishProcess() {

		/**
		 * 判断状态开关是否为 on 调用启动闹钟服务，
		 */
		if (editAlarm_chb00.isChecked()) {
			mapDB.put("state", SWITCH_ON);
			// Cancelling before scheduling leaves only the new trigger time registered for this
			// request code.
			cancelAlarm();
			callAlarm();
		} else {
			mapDB.put("state", SWITCH_OFF);
			cancelAlarm();
		}
		// 设置name数据
		mapDB.put("name", editAlarm_tv044.getText().toString());
		// 时分数据
		mapDB.put("hour", Integer.toString(myDate.getHours()));
		mapDB.put("minute", Integer.toString(myDate.getMinutes()));
	}
}
