/*
 * Keeps the clock's display settings as rows of text in the setting table of the datas database,
 * the same database that AlarmDAO opens. The constructor creates the table and seeds one default
 * row. Callers then read rows with findAll or findById and write them back with update, which
 * locates the row by the map's _id.
 */
package com.cylaria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cylaria.aegis.Standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingDAO  implements Standard{
	
	private final String TAG = "mydb";
	private final String DATABASE_NAME ="datas", //数据库名称
	DATABASE_TABLE ="setting";//表
	public final String KEY_ROWID ="_id",
	KEY_SlidFinger ="slidfinger",
	KEY_Shake  ="shake",
	KEY_Seconds  ="seconds",
	KEY_Week  ="week",
	KEY_ClockStyle  ="style",
	KEY_24Hour  ="hour";
	private final String DATABASE_CREATE = "create table setting "
		+ "(_id integer primary key autoincrement,"
		+ "slidfinger textl,"
		+ "shake text ,"
		+ "seconds text,"		
		+ "week text ,"
		+ "style text ,"
		+ "hour text  );";
	
	private final Context mCtx;
	private SQLiteDatabase mDb;
	Map<String, Object> map;
	
	public SettingDAO(Context ctx) {
		mCtx=ctx; 
		try 
		{
		    mDb=mCtx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		    // This throws when the table already exists, which jumps to the catch before add runs,
		    // so the defaults are inserted only when the table is new. On a new table the default
		    // row gets _id 1.
		    mDb.execSQL(DATABASE_CREATE);
		    	
		    //放入set的基本参数
		    map=new HashMap<String, Object>();
			// The map keys are the KEY_ constants, and their values match the literal names that
			// add looks up, so each default reaches its column. Every switch is On except the
			// 24-hour flag, which is Off, and style is "0".
			map.put(KEY_SlidFinger, SWITCH_ON);
			map.put(KEY_Shake, SWITCH_ON);
			map.put(KEY_Seconds, SWITCH_ON);
			map.put(KEY_Week, SWITCH_ON);
			map.put(KEY_24Hour, SWITCH_OFF);
			map.put(KEY_ClockStyle, "0");
			add(map);
		    	    							
			Log.v(TAG, "Create Database Success!setting");
		} 
		catch(Exception e)
		{
		    Log.v(TAG, "Create Database Failure!");
		}
	}
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * Insert a new settings row using the values in the given map.
	 */
	private long add(Map<String,Object> map) {		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_SlidFinger, (String)map.get("slidfinger"));
		initialValues.put(KEY_Shake, (String)map.get("shake"));
		initialValues.put(KEY_Seconds, (String)map.get("seconds"));
		initialValues.put(KEY_Week, (String)map.get("week"));
		initialValues.put(KEY_24Hour, (String)map.get("hour"));
		initialValues.put(KEY_ClockStyle, (String)map.get("style"));
				
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean delete(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * For the ids {"3","5"} the clause becomes _id in (?,?), with the ids bound to the
	 * placeholders. Returns true if at least one row was removed.
	 */
	public boolean deleteMore(String[] rowId) {
		// One placeholder per id.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + " in (" + TextUtils.join(",", Collections.nCopies(rowId.length, "?")) + ")", rowId) > 0;
	}
	public Cursor findAll() 
	{
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SlidFinger,
				KEY_Shake, KEY_Seconds, KEY_Week,KEY_24Hour,KEY_ClockStyle}, null,
				null, null, null, KEY_ROWID + " DESC");
	}

	public Cursor findById(long rowId) throws SQLException {

		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SlidFinger,
					KEY_Shake, KEY_Seconds, KEY_Week,KEY_24Hour,KEY_ClockStyle }, KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			// Leaves the cursor on the matching row, or past the end when no row has that id. The
			// caller must close the cursor.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update
	 * @param map
	 * @return true or false
	 */
	public boolean update(Map<String,Object> map) {	
		ContentValues args = new ContentValues();

		args.put(KEY_SlidFinger, (String)map.get("slidfinger"));
		args.put(KEY_Shake, (String)map.get("shake"));
		args.put(KEY_Seconds, (String)map.get("seconds"));
		args.put(KEY_Week, (String)map.get("week"));
		args.put(KEY_24Hour, (String)map.get("hour"));
		args.put(KEY_ClockStyle, (String)map.get("style"));
		
		// The map's _id must be a String holding a number: any other type throws
		// ClassCastException, and non-numeric text throws NumberFormatException. Any setting
		// missing from the map is written as NULL.
		long id=Long.parseLong((String)map.get("_id"));
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + id, null) > 0;
	}





}
