/*
 * Runs the settings screen: five on/off toggles, a display-style picker and a list of stored
 * alarms that ends with a "new alarm" row. onResume loads settings row 1 into mapDB_SETTING, syncs
 * the checkboxes and style label, then rebuilds the alarm list and sizes the ListView to fit it.
 * Toggle clicks and style picks change that shared map and write the whole map back through
 * SettingDAO. Tapping an alarm stores its id and name in fields, and the edit/delete dialog
 * listener later reads them. getAlams and displayRepeat share the mapDB field for the row being
 * built.
 */
package com.cylaria.digitalalarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.aegis.Standard;
import com.cylaria.dao.AlarmDAO;
import com.cylaria.dao.SettingDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于设置的所有操作
 */
public class Setting extends Activity implements Standard,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button setting_main_btn01;
	private CheckBox setting_main_chb1, setting_main_chb2, setting_main_chb3,
			setting_main_chb4, setting_main_chb5;
	private ListView alarms_Listview;
	private TextView editAlarm_tv011;

	/**
	 * Indexed by the stored "style" number; in repeatName, index 0 is the no-repeat label and 1 to
	 * 7 are Monday to Sunday, as displayRepeat uses them.
	 */
	private String[] sytleName = null;
	private String[] repeatName = null;

	private Intent intent;
	private Bundle bundle;
	private AlarmDAO myDBA;
	private SettingDAO setDBA;
	private HolderAdapter alarmAdapter;
	
	private SimpleDateFormat h12Format;
	private SimpleDateFormat h24Format;

	private Calendar calendar;
	private StringBuffer strbuf;
	
	private Date myDate;
	
	/**
	 * Set in onResume from the "hour" setting and read by displayH24orH12, so it must be set
	 * before getAlams runs.
	 */
	private boolean is_display_h24 = false;
	
	/**
	 * mapDB holds the alarm row getAlams is building, which displayRepeat reads. mapDB_SETTING
	 * holds the settings row that switchOnOff and styleClick change and persist whole.
	 */
	private HashMap<String, Object> mapDB = null;
	private HashMap<String, Object> mapDB_SETTING = null;
	
	/**
	 * Replaced on every getAlams call; onItemClick indexes it by list position, so it must be the
	 * same list the adapter shows.
	 */
	private ArrayList<Map<String, Object>> mylist;
	
	/**
	 * Set when a row is tapped and read later, when itemClick gets the dialog choice.
	 */
	private String itemID;
	private String itemName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		setting_main_btn01 = (Button) findViewById(R.id.setting_main_btn01);
		setting_main_chb1 = (CheckBox) findViewById(R.id.setting_main_chb1);
		setting_main_chb2 = (CheckBox) findViewById(R.id.setting_main_chb2);
		setting_main_chb3 = (CheckBox) findViewById(R.id.setting_main_chb3);
		setting_main_chb4 = (CheckBox) findViewById(R.id.setting_main_chb4);
		setting_main_chb5 = (CheckBox) findViewById(R.id.setting_main_chb5);

		alarms_Listview = (ListView) findViewById(R.id.setting_main_listview1);

		editAlarm_tv011 = (TextView) findViewById(R.id.editAlarm_tv011);

		sytleName = getResources().getStringArray(R.array.pattern_style);
		repeatName = getResources().getStringArray(R.array.pattern_repeat2);

		myDBA = new AlarmDAO(this);
		setDBA = new SettingDAO(this);

		calendar = Calendar.getInstance();

		h12Format = new SimpleDateFormat("hh:mm a");
		h24Format = new SimpleDateFormat("HH:mm");
		
		myDate = new Date(calendar.getTimeInMillis());
		
		setting_main_btn01.setOnClickListener(this);

		setting_main_chb1.setOnClickListener(this);
		setting_main_chb2.setOnClickListener(this);
		setting_main_chb3.setOnClickListener(this);
		setting_main_chb4.setOnClickListener(this);
		setting_main_chb5.setOnClickListener(this);

		alarms_Listview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Also runs after returning from the Alarm editor, and itemClick calls it directly after a
		// delete, so all list and settings state is reloaded here.
		mapDB_SETTING = getSettingData();
		
		// The style is stored as a digit string; a non-numeric value throws NumberFormatException,
		// and the number must be a valid index into sytleName.
		String style = mapDB_SETTING.get("style").toString();
		int styleID = Integer.parseInt(style);
		editAlarm_tv011.setText(sytleName[styleID]);
		setCheckBoxState("slidfinger",setting_main_chb1);
		setCheckBoxState("shake",setting_main_chb2);
		setCheckBoxState("seconds",setting_main_chb3);
		setCheckBoxState("week",setting_main_chb4);
		setCheckBoxState("hour",setting_main_chb5);
		
		// Reset first so that a switched-off "hour" setting takes effect, and before getAlams,
		// which formats times with this flag.
		is_display_h24 = false;
		if(mapDB_SETTING.get("hour").equals(SWITCH_ON)){
			is_display_h24 = true;
		}
		
		// each alarm row is 44 pixels high
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)alarms_Listview.getLayoutParams();  
		// Height is 44 pixels per row, including the new-alarm row: 3 alarms give 4 rows and 176
		// pixels. getAlams runs again on the next line, so mylist ends up as the list the adapter
		// holds.
		lParams.height = getAlams().size()*(44);
		alarms_Listview.setLayoutParams(lParams);  
		alarmAdapter = new HolderAdapter(this, getAlams());
		alarms_Listview.setAdapter(alarmAdapter);
		
		
	}
	@Override
	public void onClick(View v) {
		// Each checkbox maps to one settings key and its change is saved at once.
		switch (v.getId()) {

		case R.id.setting_main_chb1:
			switchOnOff("slidfinger");
			break;
		case R.id.setting_main_chb2:
			switchOnOff("shake");
			break;
		case R.id.setting_main_chb3:
			switchOnOff("seconds");
			break;
		case R.id.setting_main_chb4:
			switchOnOff("week");
			break;
		case R.id.setting_main_chb5:
			switchOnOff("hour");
			break;
		case R.id.setting_main_btn01:		
			String style = mapDB_SETTING.get("style").toString();
			int styleID = Integer.parseInt(style);
			// The current style is preselected in the single-choice list.
			new AlertDialog.Builder(Setting.this).setTitle(R.string.setting_style_title)
					.setSingleChoiceItems(R.array.pattern_style, styleID, styleClick).show();

			break;
		default:
			break;
		}
	}

	private DialogInterface.OnClickListener styleClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int position) {
			// Stored as a string to match how onResume and onClick parse it back.
			mapDB_SETTING.put("style", "" + position);
			editAlarm_tv011.setText(sytleName[position]);
			setDBA.update(mapDB_SETTING);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.setting_main_listview1:
			// the last row is the "new alarm" entry
			if(alarmAdapter.getCount() == (position+1)){
				gotoEditAlarm(Bundle.EMPTY);
			}else{
				Map<String, Object> map = mylist.get(position);
				itemID=(String) map.get("_id");
				itemName=(String) map.get("name");
				
				new AlertDialog.Builder(Setting.this).setTitle(itemName)
				.setItems(R.array.alarmManager_operation, itemClick).show();

			}
			break;
		}
	}

	private DialogInterface.OnClickListener itemClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int position) {
			// Only positions 0 and 1 act; any other choice does nothing.
			switch (position) {
			case 0:
				// edit
				bundle = new Bundle();
				// The editor gets the alarm's database id as a long under BUNDLE_ITEMID.
				bundle.putLong(BUNDLE_ITEMID,Long.parseLong(itemID));
				gotoEditAlarm(bundle);
				break;
			case 1:
				// delete
				myDBA.delete(itemID);
				// The alarm id is also used as the PendingIntent request code, so the scheduled
				// broadcast is cancelled with the same id.
				cancelAlarm(Integer.parseInt(itemID));
				onResume();
				break;
			}
		}
	};
	/**
	 * Only an exact SWITCH_ON checks the box; any other value unchecks it.
	 */
	public void setCheckBoxState(String keySet,CheckBox chb){
		if(mapDB_SETTING.get(keySet).equals(SWITCH_ON)){
			chb.setChecked(true);
		}else{
			chb.setChecked(false);
		}
	}
	/**
	 * Binds the alarms_textview1 to alarms_textview5 entries of each row map to the five TextViews
	 * of a setting_alarm row.
	 */
	public class HolderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mapData;

		public HolderAdapter(Context context, List<Map<String, Object>> mapData) {
			mInflater = LayoutInflater.from(context);
			this.mapData = mapData;
		}

		@Override
		public int getCount() {
			return mapData.size();
		}

		@Override
		public Object getItem(int position) {
			return mapData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, not the database id; itemClick takes the id from the row map
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; the holder caches its
			// TextViews in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.setting_alarm, null);
				holder.alarms_tv1 = (TextView) convertView.findViewById(R.id.alarms_tv1);
				holder.alarms_tv2 = (TextView) convertView.findViewById(R.id.alarms_tv2);
				holder.alarms_tv3 = (TextView) convertView.findViewById(R.id.alarms_tv3);
				holder.alarms_tv4 = (TextView) convertView.findViewById(R.id.alarms_tv4);
				holder.alarms_tv5 = (TextView) convertView.findViewById(R.id.alarms_tv5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.alarms_tv1.setText((String) mapData.get(position).get(alarms_textview1));
			holder.alarms_tv2.setText((String) mapData.get(position).get(alarms_textview2));
			holder.alarms_tv3.setText((String) mapData.get(position).get(alarms_textview3));
			holder.alarms_tv4.setText((String) mapData.get(position).get(alarms_textview4));
			holder.alarms_tv5.setText((String) mapData.get(position).get(alarms_textview5));
			// The new-alarm row is found by its first text matching the label. The else branch
			// restores visibility, because a recycled view may have been hidden.
			if(mapData.get(position).get(alarms_textview1).equals(getString(R.string.setting_newAlarm))){
				holder.alarms_tv2.setVisibility(View.GONE);
				holder.alarms_tv3.setVisibility(View.GONE);
				holder.alarms_tv4.setVisibility(View.GONE);
				holder.alarms_tv5.setVisibility(View.GONE);
			}else{
				holder.alarms_tv2.setVisibility(View.VISIBLE);
				holder.alarms_tv3.setVisibility(View.VISIBLE);
				holder.alarms_tv4.setVisibility(View.VISIBLE);
				holder.alarms_tv5.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	public final class ViewHolder {
		public TextView alarms_tv1;
		public TextView alarms_tv2;
		public TextView alarms_tv3;
		public TextView alarms_tv4;
		public TextView alarms_tv5;
	}
	/**
	 * Builds the list of saved alarms, followed by a "new alarm" entry.
	 */
	public List<Map<String, Object>> getAlams() {
		mylist = new ArrayList<Map<String, Object>>();		
		Cursor cur = myDBA.findAll();
		// With no alarms, the cursor is already after the last row, the loop is skipped, and the
		// list holds only the new-alarm entry.
		cur.moveToFirst();

		while (!cur.isAfterLast()) {
			mapDB = new HashMap<String, Object>();
			// Columns are read by position 0 to 12, so their order must match the AlarmDAO query.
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

			// Hour "7" and minute "5" become "07:05" in 24-hour mode, or "07:05" followed by the
			// locale's AM marker in 12-hour mode.
			mapDB.put(alarms_textview1, displayH24orH12((String) mapDB.get("hour"), (String) mapDB.get("minute")));

			mapDB.put(alarms_textview2, mapDB.get("name"));
			
			// displayRepeat reads the weekday keys from mapDB, so they must be put before this
			// call.
			mapDB.put(alarms_textview3, displayRepeat());
			
			// Any state other than SWITCH_ON is shown as SWITCH_OFF.
			if(mapDB.get("state").equals(SWITCH_ON)){
				mapDB.put(alarms_textview4, SWITCH_ON);
			}else{
				mapDB.put(alarms_textview4, SWITCH_OFF);
			}
			mapDB.put(alarms_textview5, ">");
			
			mylist.add(mapDB);
			
			cur.moveToNext();

		}
		if (cur != null)
			cur.close();

		// New Alarm
		mapDB = new HashMap<String, Object>();
		// This entry has only alarms_textview1 and no "_id"; onItemClick handles it by its last
		// position.
		mapDB.put(alarms_textview1, getString(R.string.setting_newAlarm));
		mylist.add(mapDB);

		return mylist;
	}

	public void gotoEditAlarm(Bundle bundle) {
		intent = new Intent(this, Alarm.class);
		intent.putExtras(bundle);
		// Request code 0; no result is read here, and the list is refreshed by onResume when the
		// editor closes.
		startActivityForResult(intent, 0);
	}
	
	// get Alarm Setting Data
	private HashMap<String, Object> getSettingData(){
		HashMap<String, Object> tmpMap = new HashMap<String, Object>();
		// Settings live in a single row with id 1, which must exist; columns 1 to 6 map to the
		// keys below in this order.
		Cursor cur = setDBA.findById(1);
		cur.moveToFirst();
		tmpMap.put("_id", cur.getString(0));
		tmpMap.put("slidfinger", cur.getString(1));
		tmpMap.put("shake", cur.getString(2));
		tmpMap.put("seconds", cur.getString(3));
		tmpMap.put("week", cur.getString(4));
		tmpMap.put("hour", cur.getString(5));
		tmpMap.put("style", cur.getString(6));
		
		cur.close();
		return tmpMap;
	}
	
	// Display 24H or 12H 
	private String displayH24orH12(String hourOfDay, String minute){
		// Reuses the shared calendar and sets only the hour and minute; the date part does not
		// affect either format.
		calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hourOfDay));
		calendar.set(Calendar.MINUTE,Integer.parseInt(minute));
		myDate = calendar.getTime();
		if(is_display_h24){
			return h24Format.format(myDate);
		}else{
			return h12Format.format(myDate);
		}
	}
	
	// Cancel the alarm which is seted.
	private void cancelAlarm(int flag){
		intent = new Intent(this, CallAlarm.class);
		intent.setAction(ALARM_ACTION);
		// To be cancelled, the request code, target class and action must match those used when
		// the alarm was scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(this, flag, intent,0);
		android.app.AlarmManager alarmMgr = (android.app.AlarmManager)getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(sender);
	}
	
	private String displayRepeat(){
		// Each enabled day adds its name and a space, except Sunday. Monday and Friday give
		// repeatName[1] + " " + repeatName[5] + " ".
		strbuf = new StringBuffer();
		if (mapDB.get("monday").equals(SWITCH_ON))
			strbuf.append(repeatName[1] + " ");
		if (mapDB.get("tuesday").equals(SWITCH_ON))
			strbuf.append(repeatName[2] + " ");
		if (mapDB.get("wednesday").equals(SWITCH_ON))
			strbuf.append(repeatName[3] + " ");
		if (mapDB.get("thursday").equals(SWITCH_ON))
			strbuf.append(repeatName[4] + " ");
		if (mapDB.get("friday").equals(SWITCH_ON))
			strbuf.append(repeatName[5] + " ");
		if (mapDB.get("saturday").equals(SWITCH_ON))
			strbuf.append(repeatName[6] + " ");
		if (mapDB.get("sunday").equals(SWITCH_ON))
			strbuf.append(repeatName[7]);
		// With no day enabled, the buffer is empty and the no-repeat label repeatName[0] is
		// returned.
		if ((strbuf == null) || (strbuf.length() <= 1)) {
			return repeatName[0];
		}

		return strbuf.toString();
	}
	

	private void switchOnOff(String keySet){
		// Any value other than SWITCH_ON becomes SWITCH_ON; then the whole settings map, including
		// "_id", is written back.
		if(mapDB_SETTING.get(keySet).equals(SWITCH_ON)){
			mapDB_SETTING.put(keySet,SWITCH_OFF);
		}else{
			mapDB_SETTING.put(keySet,SWITCH_ON);
		}
		setDBA.update(mapDB_SETTING);
	}

}
