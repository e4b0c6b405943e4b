/*
 * Lists the stored alarms and lets the user edit, delete or add one. onResume reads the 24-hour
 * setting, then getAlams turns each alarm row into a map of display strings using formatTime and
 * formatRepeat, and ViewAdapter draws those maps. A last map holds only the new-alarm label.
 * Tapping that last row opens the Alarm editor with an empty bundle. Tapping any other row opens a
 * dialog: its first choice opens the editor with the row id, and its second deletes the row,
 * cancels its scheduled broadcast and rebuilds the list. itemID and itemName carry the tapped row
 * from the click listener to the dialog listener.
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
 * Alarm List View Activity. 
 * Defines data and renders the user interface for a selectable list .
 * 
 */
public class AlarmManager extends Activity implements Standard {

	/**
	 * Set in onResume from the settings row and read by formatTime, so it must be set before
	 * getAlams runs.
	 */
	private boolean h24 = false;
	
	/**
	 * Scratch calendar for formatTime, which overwrites only the hour and minute before
	 * formatting.
	 */
	private Calendar calendar;
	private SimpleDateFormat h12Format;
	private SimpleDateFormat h24Format;
	private Date myDate;
	private StringBuffer strbuf;
	/**
	 * Filled from R.array.pattern_repeat2. formatRepeat uses index 0 as the no-repeat text and 1
	 * to 7 for Monday to Sunday, so the array needs at least eight entries.
	 */
	private String[] repeatName = null;
	
	private AlarmDAO alarmDBA;
	private SettingDAO setDBA;
	/**
	 * The map getAlams is filling. formatRepeat reads the current alarm from it, so the day keys
	 * must be put before formatRepeat is called.
	 */
	private Map< String, Object > myDBA_MAP;
	private Map< String, Object> setDBA_MAP;
	/**
	 * Set when an alarm row is clicked and read later by itemClick when a dialog choice arrives.
	 */
	private String itemID;
	private String itemName;
    private Bundle bundle;
    private Intent intent;
	private ListView alarms_Listview;
	private ViewAdapter alarmsAdp;
	
	
	/**
	 * Backs alarmsAdp, and a ListView position indexes it directly.
	 */
	private ArrayList<Map< String, Object >> mylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmmanager);
        
		repeatName = getResources().getStringArray(R.array.pattern_repeat2);
		h12Format = new SimpleDateFormat("hh:mm a");
		h24Format = new SimpleDateFormat("HH:mm");
		alarmDBA = new AlarmDAO(this);
		setDBA = new SettingDAO(this);
		calendar = Calendar.getInstance();
        
		alarms_Listview = (ListView) findViewById(R.id.alarm_Listview);
		alarms_Listview.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
        Cursor cur;
        // Settings come from the row with id 1, with column 5 as the 24-hour flag. An empty result
        // makes getString throw.
        cur = setDBA.findById(1L);
        cur.moveToFirst();
		setDBA_MAP = new HashMap<String , Object >();
		setDBA_MAP.put(setDBA.KEY_24Hour, cur.getString(5));
        cur.close();
     	// Reset first so that turning the setting off between visits takes effect.
     	h24 = false;
    	if(setDBA_MAP.get(setDBA.KEY_24Hour).equals(SWITCH_ON)){
    		h24 = true;
    	}
    	
        // A new adapter on each resume picks up alarms changed in the Alarm editor.
        alarmsAdp = new ViewAdapter(this, getAlams());
        alarms_Listview.setAdapter(alarmsAdp);
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> l, View v, int position , long id) {
			
			// the last row is the "new alarm" entry
			if(alarmsAdp.getCount() == position + 1){
				// An empty bundle puts no BUNDLE_ITEMID in the intent, unlike the edit choice
				// below.
				Bundle b = Bundle.EMPTY;
	            gotoEditAlarm(b);
			}else{
				// Row values are kept as strings, so the id is parsed to a number only where it is
				// used.
				itemID = (String) mylist.get(position).get(alarmDBA.KEY_ROWID);
				itemName = (String) mylist.get(position).get(alarmDBA.KEY_NAME);
	            new AlertDialog.Builder(AlarmManager.this).setTitle(itemName).setItems(R.array.alarmManager_operation, itemClick).show();
			}
		}
    };
    
    private DialogInterface.OnClickListener itemClick = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int position) {
			// position indexes R.array.alarmManager_operation: 0 edits and 1 deletes. Any other
			// index does nothing.
			switch (position) {
			
			case 0:
                bundle = new Bundle();
				bundle.putLong(BUNDLE_ITEMID, Long.parseLong(itemID));
        		gotoEditAlarm(bundle);
				break;

			case 1:
				alarmDBA.delete(itemID);
				// The alarm id is passed as the PendingIntent request code, matching how
				// Alert.callAlarm registers it. itemID must parse as a number.
				cancelAlarm(Integer.parseInt(itemID));
		    	// Calling onResume directly reloads the settings and the list, so the deleted row
		    	// disappears.
		    	onResume();
				break;
			}
		}
	};
	
	
    /**
     * Rebuilds an intent with the same class and action as the scheduled one, plus the same
     * request code. Android matches PendingIntents without their extras, so the ALARM_FLAG extra
     * Alert adds is not needed to cancel.
     */
    private void cancelAlarm(int flag){
		intent = new Intent(AlarmManager.this,
				CallAlarm.class);
		intent.setAction(ALARM_ACTION);
				PendingIntent sender = PendingIntent.getBroadcast(AlarmManager.this, flag,
						intent, 0);
				android.app.AlarmManager alarmMgr = (android.app.AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarmMgr.cancel(sender);

				
    }
    

	public List<Map< String, Object >> getAlams() {
        // Builds one map per alarm row, then adds a trailing new-alarm row that holds only the key
        // alarms_textview1. Cursor columns 0..12 must stay in this order.
        mylist = new ArrayList<Map< String, Object >>();
        Cursor cur;
        cur = alarmDBA.findAll();
        // On an empty cursor isAfterLast is already true, so the loop is skipped and only the
        // new-alarm row is returned.
        cur.moveToFirst();
        while (!cur.isAfterLast()){
    		myDBA_MAP = new HashMap< String , Object >();

    		myDBA_MAP.put(alarmDBA.KEY_ROWID, cur.getString(0));
    		myDBA_MAP.put(alarmDBA.KEY_NAME, cur.getString(1));
    		myDBA_MAP.put(alarmDBA.KEY_STATE, cur.getString(2));
    		myDBA_MAP.put(alarmDBA.KEY_SOUND, cur.getString(3));
    		myDBA_MAP.put(alarmDBA.KEY_HOUR, cur.getString(4));
    		myDBA_MAP.put(alarmDBA.KEY_MINUTE, cur.getString(5));
    		myDBA_MAP.put(alarmDBA.KEY_MON, cur.getString(6));
    		myDBA_MAP.put(alarmDBA.KEY_TUES, cur.getString(7));
    		myDBA_MAP.put(alarmDBA.KEY_WEDNES, cur.getString(8));
    		myDBA_MAP.put(alarmDBA.KEY_THURS, cur.getString(9));
    		myDBA_MAP.put(alarmDBA.KEY_FRI, cur.getString(10));
    		myDBA_MAP.put(alarmDBA.KEY_SATUR, cur.getString(11));
    		myDBA_MAP.put(alarmDBA.KEY_SUN, cur.getString(12));
    		
    		// The keys alarms_textview1 to 5 are read by getView for alarms_tv1 to alarms_tv5. A
    		// non-numeric hour or minute throws NumberFormatException.
    		myDBA_MAP.put(alarms_textview1, formatTime((String) myDBA_MAP.get(alarmDBA.KEY_HOUR), (String) myDBA_MAP.get(alarmDBA.KEY_MINUTE)));
    		myDBA_MAP.put(alarms_textview2, myDBA_MAP.get(alarmDBA.KEY_NAME));
    		// Reads the day keys just put into myDBA_MAP.
    		myDBA_MAP.put(alarms_textview3, formatRepeat());
   		 	// Any stored state other than SWITCH_ON, whatever its text, is shown as SWITCH_OFF.
   		 	if(myDBA_MAP.get(alarmDBA.KEY_STATE).equals(SWITCH_ON)){
	    		myDBA_MAP.put(alarms_textview4, SWITCH_ON);
	    	}else{
	    		myDBA_MAP.put(alarms_textview4, SWITCH_OFF);
	    	}
   		 	myDBA_MAP.put(alarms_textview5, ">");
            mylist.add(myDBA_MAP);
			cur.moveToNext();
        }
        if(cur != null)
        cur.close();
        // The new-alarm row has no alarms_textview2 to 5 keys, so getView sets null text there and
        // then hides those views.
        myDBA_MAP = new HashMap< String , Object >();
		myDBA_MAP.put(alarms_textview1, getString(R.string.alarmManager_newAlarm));
        mylist.add(myDBA_MAP);
        return mylist;
	}
    
	/**
	 * 格式化时间
	 * @param hourOfDay
	 * @param minute
	 * @return
	 */
	private String formatTime(String hourOfDay, String minute) {
		// Example: hour "19" and minute "30" give "19:30" in 24-hour mode and "07:30 PM" with
		// h12Format in an English locale.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourOfDay));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
		myDate = calendar.getTime();
		if (h24) {
			return h24Format.format(myDate);
		}
		return h12Format.format(myDate);
	}

	/**
	 * 格式化选择重复日期
	 * @return
	 */
	private String formatRepeat() {
		// Days are appended in Monday-to-Sunday order, each followed by a space. For example,
		// Monday and Friday on gives repeatName[1] + " " + repeatName[5] + " ".
		strbuf = new StringBuffer();
		//星期一
		if (myDBA_MAP.get(alarmDBA.KEY_MON).equals(SWITCH_ON)) {
			strbuf.append(repeatName[1] + " ");
		}
		//星期二
		if (myDBA_MAP.get(alarmDBA.KEY_TUES).equals(SWITCH_ON)) {
			strbuf.append(repeatName[2]+ " ");
		}
		//星期三
		if (myDBA_MAP.get(alarmDBA.KEY_WEDNES).equals(SWITCH_ON)) {
			strbuf.append(repeatName[3]+ " ");
		}
		//星期四
		if (myDBA_MAP.get(alarmDBA.KEY_THURS).equals(SWITCH_ON)) {
			strbuf.append(repeatName[4]+ " ");
		}
		//星期五
		if (myDBA_MAP.get(alarmDBA.KEY_FRI).equals(SWITCH_ON)) {
			strbuf.append(repeatName[5]+ " ");
		}
		//星期六
		if (myDBA_MAP.get(alarmDBA.KEY_SATUR).equals(SWITCH_ON)) {
			strbuf.append(repeatName[6]+ " ");
		}
		//星期日
		if (myDBA_MAP.get(alarmDBA.KEY_SUN).equals(SWITCH_ON)) {
			strbuf.append(repeatName[7]+ " ");
		}
		// With no day on, the buffer stays empty and repeatName[0] is returned instead.
		if ((strbuf != null) && strbuf.length() > 1) {
			return strbuf.toString();
		}
		return repeatName[0];
	}

	/**
	 * Each map's alarms_textview1 to 5 keys fill the five TextViews of R.layout.setting_alarm.
	 * getItemId returns the position rather than the alarm id, so the click listener looks rows up
	 * in mylist.
	 */
	public class ViewAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private List<Map< String, Object >> mapData;

        public ViewAdapter(Context context, List<Map< String, Object >> mapData) {
            mInflater = LayoutInflater.from(context);
            this.mapData = mapData;
        }

        public int getCount() {
            return mapData.size();
        }

        public Object getItem(int position) {
            return mapData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
            // once per inflated view.
            if (convertView == null) {
                
                holder=new ViewHolder();  
                
                convertView = mInflater.inflate(R.layout.setting_alarm, null);

                holder.alarms_tv1 = (TextView) convertView.findViewById(R.id.alarms_tv1);
                holder.alarms_tv2 = (TextView) convertView.findViewById(R.id.alarms_tv2);
                holder.alarms_tv3 = (TextView) convertView.findViewById(R.id.alarms_tv3);
                holder.alarms_tv4 = (TextView) convertView.findViewById(R.id.alarms_tv4);
                holder.alarms_tv5 = (TextView) convertView.findViewById(R.id.alarms_tv5);
                
                convertView.setTag(holder);
                
            }else {
                 holder = (ViewHolder)convertView.getTag();
            }
                                   
            
            holder.alarms_tv1.setText((String)mapData.get(position).get(alarms_textview1));
            holder.alarms_tv2.setText((String)mapData.get(position).get(alarms_textview2));
            holder.alarms_tv3.setText((String)mapData.get(position).get(alarms_textview3));
            holder.alarms_tv4.setText((String)mapData.get(position).get(alarms_textview4));
            holder.alarms_tv5.setText((String)mapData.get(position).get(alarms_textview5));
            
            // Visibility is set in both branches because a recycled view may come from the other
            // kind of row.
            if(mapData.get(position).get(alarms_textview1).equals(getString(R.string.alarmManager_newAlarm))){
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

    /** 
     * 优化ListView 
     */ 
	public final class ViewHolder{
		/**
		 * The five TextViews of one row, found once when the row view is inflated.
		 */
		public TextView alarms_tv1;
		public TextView alarms_tv2;
		public TextView alarms_tv3;
		public TextView alarms_tv4;
		public TextView alarms_tv5;
	}
	
	/**
	 * Starts Alarm with request code 0. onResume reloads the list when this activity comes back to
	 * the front.
	 */
	public void gotoEditAlarm(final Bundle bundle){
		intent = new Intent(AlarmManager.this, Alarm.class ); 
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
	}

}
