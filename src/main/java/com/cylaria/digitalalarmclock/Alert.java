/*
 * Runs when a scheduled alarm broadcast arrives: it plays the alarm's sound and shows a dialog.
 * onCreate reads the alarm id from the ALARM_FLAG extra and loads that row into myDBA_MAP. wakeUp
 * then picks a path. An alarm with no repeat day, or one that failed to load, rings once and is
 * stored as Off when dismissed. A repeating alarm rings only if today's day is on, and either way
 * callAlarm schedules the next broadcast for the same time tomorrow. The player started by ringing
 * is stopped by ringingStop when the dialog button is pressed.
 */
package com.cylaria.digitalalarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.cylaria.aegis.Standard;
import com.cylaria.dao.AlarmDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Alert extends Activity implements Standard{
	
    /**
     * Created in ringing and freed in ringingStop, which only the dialog buttons call.
     */
    private MediaPlayer myPlayer;
	
	private Map< String, Object> myDBA_MAP;
	private AlarmDAO alarmDBA;
	
	private Calendar calendar;

	/**
	 * The alarm row id, also used as the PendingIntent request code in callAlarm.
	 */
	private int alarmFlag = 0;
	private String alert_title = null;
	private String alert_message = null;
	private String alert_continue = null;
	private String alert_close = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        alert_title = getString(R.string.alert_title);
        alert_message = getString(R.string.alert_message);
	    alert_continue = getString(R.string.alert_continue);
        alert_close = getString(R.string.alert_close);
        
        // A missing ALARM_FLAG reads as 0.
        alarmFlag = getIntent().getExtras().getInt(ALARM_FLAG);
        
        alarmDBA = new AlarmDAO(this);
		calendar = Calendar.getInstance();
		
		// wakeUp depends on myDBA_MAP being either filled or null, so the row must be loaded
		// first.
		getAlarmDBA();
		wakeUp();
	}
	
	/**
	 * Get Alarm info
	 */
	private void getAlarmDBA(){
		Cursor cur = null;
		try{
	        cur = alarmDBA.findById(alarmFlag);
	        cur.moveToFirst();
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
	        if(cur != null)
	        cur.close();
		}catch(Exception ex){
			// Any lookup failure, such as no row for this id, resets alarmFlag to 0 and leaves no map.
			alarmFlag = 0;
			myDBA_MAP = null;
			if(cur != null)
			cur.close();
		}

	}
	
	/**
	 * Determine whether to repeat
	 */
    private void wakeUp() {
    	try{
	    	// If none of the seven day flags is SWITCH_ON, the alarm is one-shot. A null myDBA_MAP
	    	// throws here and is caught below, so an alarm without a row still rings once.
	    	if(!(myDBA_MAP.get(alarmDBA.KEY_SUN).equals(SWITCH_ON) || myDBA_MAP.get(alarmDBA.KEY_MON).equals(SWITCH_ON) 
	    		|| myDBA_MAP.get(alarmDBA.KEY_TUES).equals(SWITCH_ON) || myDBA_MAP.get(alarmDBA.KEY_WEDNES).equals(SWITCH_ON) 
				|| myDBA_MAP.get(alarmDBA.KEY_THURS).equals(SWITCH_ON) || myDBA_MAP.get(alarmDBA.KEY_FRI).equals(SWITCH_ON) 
				|| myDBA_MAP.get(alarmDBA.KEY_SATUR).equals(SWITCH_ON))){
				singleCall();
			}else{
				repeatCall();
			}  
    	}catch(Exception ex){
    		singleCall();
    	}
	}

    /**
     * Loop judge
     */
	private void repeatCall() {
		// calendar was made in onCreate, so this gives the day the alert fires, mapped to that
		// day's column key.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
	    case Calendar.SUNDAY:
	    	continueCall(alarmDBA.KEY_SUN);
	        break;
	    case Calendar.MONDAY:
	    	continueCall(alarmDBA.KEY_MON);
	        break;
	    case Calendar.TUESDAY:
	    	continueCall(alarmDBA.KEY_TUES);
	        break;
	    case Calendar.WEDNESDAY:
	    	continueCall(alarmDBA.KEY_WEDNES);
	        break;
	    case Calendar.THURSDAY:
	    	continueCall(alarmDBA.KEY_THURS);
	        break;
	    case Calendar.FRIDAY:
	    	continueCall(alarmDBA.KEY_FRI);
	        break;
	    case Calendar.SATURDAY:
	    	continueCall(alarmDBA.KEY_SATUR);
	        break;
		}
	}

	/**
	 * Continue or stop
	 * @param keySet
	 */
    private void continueCall(String keySet) {
		// Today on: ring, and let the button reschedule. Today off: reschedule silently and close,
		// so the alarm is checked again tomorrow.
		if(myDBA_MAP.get(keySet).equals(SWITCH_ON)){
			ringing();
	    	new AlertDialog.Builder(Alert.this).setIcon(R.drawable.clock).setTitle(alert_title)
		 	.setMessage(alert_message).setPositiveButton(alert_continue, continueCall_Click)
		 	.show();
		}else{
			callAlarm();
			finish();
		}
	}
	
	private DialogInterface.OnClickListener continueCall_Click = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	// Reschedules before stopping the sound and closing.
	    	callAlarm();
	        ringingStop();
            finish();
	    }
	};

	/**
	 * single alert dialog
	 */
	private void singleCall() {
		ringing();
    	new AlertDialog.Builder(Alert.this).setIcon(R.drawable.clock).setTitle(alert_title)
	 	.setMessage(alert_message).setPositiveButton(alert_close, singleCall_Click)
	 	.show();
	}
	
	private DialogInterface.OnClickListener singleCall_Click = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	// A one-shot alarm is stored as Off once it is dismissed. Without a row there is none to store.
	    	if(myDBA_MAP != null){
	    		myDBA_MAP.put(alarmDBA.KEY_STATE, SWITCH_OFF);
	    		alarmDBA.update(myDBA_MAP);
	    	}
	        ringingStop();
            finish();
	    }
	};
	
	/**
	 * Only reached from the repeating paths, where myDBA_MAP was loaded. A lenient Calendar rolls
	 * day-of-month plus one into the next month. For example, hour "6" and minute "30" on 31
	 * January give 1 February 06:30:00.000.
	 */
	private void callAlarm() {
	    
		Date date=new Date();

		int hour = Integer.parseInt(myDBA_MAP.get(alarmDBA.KEY_HOUR).toString());
		int minute = Integer.parseInt(myDBA_MAP.get(alarmDBA.KEY_MINUTE).toString());

		// update time
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_MONTH, date.getDate()+1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Intent intt = new Intent(Alert.this, CallAlarm.class);
        intt.putExtra(ALARM_FLAG, alarmFlag);
        intt.setAction(ALARM_ACTION);
        // The alarm id as the request code, the same pairing AlarmManager.cancelAlarm uses.
        PendingIntent sender = PendingIntent.getBroadcast(Alert.this, alarmFlag, intt, 0);
		android.app.AlarmManager alarmMgr = (android.app.AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time. An earlier alarm set for an equal
		// PendingIntent is replaced.
		alarmMgr.set(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
    
	private void ringing(){
    	int soundID = 0;
    	myPlayer = new MediaPlayer();
    	// R.raw.big plays for any sound id other than 1, 2 or 3, and for an alarm without a row.
    	// The sound value must parse as an integer. Each player replaced is released.
    	myPlayer.release();
    	myPlayer = MediaPlayer.create(this, R.raw.big);
		if(myDBA_MAP != null)
		soundID = Integer.parseInt(myDBA_MAP.get(alarmDBA.KEY_SOUND).toString());
		// Sound ids 1, 2 and 3 each replace the default player with their own raw file.
		switch(soundID){
		case 1:myPlayer.release();
		myPlayer = MediaPlayer.create(this, R.raw.one);
		break;
		case 2:myPlayer.release();
		myPlayer = MediaPlayer.create(this, R.raw.two);
		break;
		case 3:myPlayer.release();
		myPlayer = MediaPlayer.create(this, R.raw.three);
		break;
		}
	    // Any prepare failure is ignored, and start is still called.
	    try {
	    	myPlayer.prepare();
	    } catch (Exception ex) {
	    }
	    myPlayer.start(); 
	}
	
	/**
	 * Stops and frees the player made by ringing, and does nothing if none was made.
	 */
	private void ringingStop() {
    		if(myPlayer != null){
    			myPlayer.stop(); 
    			myPlayer.release();
    		}
	}

}
