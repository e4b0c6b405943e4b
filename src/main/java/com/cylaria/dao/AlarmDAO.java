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
import java.util.Map;

/**
 * db_operation_alarms
 */
public class AlarmDAO  implements Standard{
	
	private final String TAG = "mydb";
	/**
	 * Both DAOs open the same "datas" file, and each keeps its own table in it.
	 */
	private final String DATABASE_NAME ="datas", //数据库名称
	DATABASE_TABLE ="alarms";//表
	public final String KEY_ROWID ="_id",
	KEY_NAME ="name",
	KEY_STATE  ="state",//状态(on,off)
	KEY_SOUND  ="sound",//铃声文件名
	KEY_HOUR  ="hour",
	KEY_MINUTE  ="minute",
	KEY_MON ="monday",
	KEY_TUES ="tuesday",
	KEY_WEDNES  ="wednesday",
	KEY_THURS  ="thursday",
	KEY_FRI  ="friday",
	KEY_SATUR  ="saturday",
	KEY_SUN  ="sunday";
	/**
	 * There is no "if not exists", so this throws once the table exists, and the constructor
	 * relies on that throw being caught. Every column is text, so hours, minutes and day flags
	 * come back as strings.
	 */
	private final String DATABASE_CREATE = "create table alarms "
		+ "(_id integer primary key autoincrement,"
		+ "name text ,"
		+ "state text ,"
		+ "sound text ,"		
		+ "hour text ,"
		+ "minute text ,"
		+ "monday text ,"
		+"tuesday text  ,"
		+"wednesday text  ,"
		+"thursday text  ,"
		+"friday text  ,"
		+"saturday text  ,"
		+"sunday text  );";		
	private final Context mCtx;
	private SQLiteDatabase mDb;
	
	public AlarmDAO(Context ctx) {
		mCtx=ctx; 
		try 
		{
		    // mDb is assigned before execSQL, so when the table already exists the handle stays
		    // usable despite the exception.
		    mDb=mCtx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		    mDb.execSQL(DATABASE_CREATE);
		    Log.v(TAG, "Create Database Success!");
		} 
		catch(Exception e)
		{
		    // Also logged on every run after the first, because the table already exists.
		    Log.v(TAG, "Create Database Failure!");
		}
	}
	public void onCreate(SQLiteDatabase db)
	{
	    db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Insert a new alarm using the values in the given map.
	 * 
	 * @param map
	 *            alarm values keyed by column name
	 * @return rowId or -1 if failed
	 */
	public long add(Map<String,Object> map) {		
		// Each map value must be a String or the cast throws ClassCastException. An absent key
		// stores NULL in that column.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_NAME, (String)map.get("name"));
		initialValues.put(KEY_STATE, (String)map.get("state"));
		initialValues.put(KEY_SOUND, (String)map.get("sound"));
		initialValues.put(KEY_HOUR, (String)map.get("hour"));
		initialValues.put(KEY_MINUTE, (String)map.get("minute"));
		initialValues.put(KEY_MON, (String)map.get("monday"));
		initialValues.put(KEY_TUES, (String)map.get("tuesday"));
		initialValues.put(KEY_WEDNES, (String)map.get("wednesday"));
		initialValues.put(KEY_THURS, (String)map.get("thursday"));
		initialValues.put(KEY_FRI, (String)map.get("friday"));
		initialValues.put(KEY_SATUR, (String)map.get("saturday"));
		initialValues.put(KEY_SUN, (String)map.get("sunday"));
		
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	/**
	 * Delete the alarm with the given rowId
	 * 
	 * @param rowId
	 *            id of alarm to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(String rowId) {
		// A null id cannot match a row, so this returns false without touching the database.
		if (rowId == null) {
			return false;
		}
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { rowId }) > 0;
	}

	public boolean delete(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteMore(String[] rowId) {
		// One placeholder per id.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + " in (" + TextUtils.join(",", Collections.nCopies(rowId.length, "?")) + ")", rowId) > 0;
	}

	/**
	 * Lists the newest alarms first by descending _id. The caller closes the cursor.
	 */
	public Cursor findAll() 
	{
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_STATE, KEY_SOUND, KEY_HOUR, KEY_MINUTE,KEY_MON,KEY_TUES,KEY_WEDNES,KEY_THURS,KEY_FRI,KEY_SATUR,KEY_SUN}, null,
				null, null, null, KEY_ROWID + " DESC");
	}

	/**
	 * The last _id the table has given, from SQLite's sqlite_sequence. Empty while the table has
	 * never had a row. The caller closes the cursor.
	 */
	public Cursor findLastId() {
		return mDb.rawQuery("select seq from sqlite_sequence where name=?", new String[] { DATABASE_TABLE });
	}

	public Cursor findById(long rowId) throws SQLException {

		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
					KEY_STATE, KEY_SOUND, KEY_HOUR, KEY_MINUTE,KEY_MON,KEY_TUES,KEY_WEDNES,KEY_THURS,KEY_FRI,KEY_SATUR,KEY_SUN }, KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
		// Positioned on the matching row. With no match the cursor is empty and column reads fail.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the alarm whose "_id" is given in the map with the other values
	 * of the map.
	 * 
	 * @param map
	 *            alarm values keyed by column name, including "_id"
	 * @return true if the alarm was successfully updated, false otherwise
	 */
	public boolean update(Map<String,Object> map) {	
		ContentValues args = new ContentValues();

		args.put(KEY_NAME, (String)map.get("name"));
		args.put(KEY_STATE, (String)map.get("state"));
		args.put(KEY_SOUND, (String)map.get("sound"));
		args.put(KEY_HOUR, (String)map.get("hour"));
		args.put(KEY_MINUTE, (String)map.get("minute"));
		args.put(KEY_MON, (String)map.get("monday"));
		args.put(KEY_TUES, (String)map.get("tuesday"));
		args.put(KEY_WEDNES, (String)map.get("wednesday"));
		args.put(KEY_THURS, (String)map.get("thursday"));
		args.put(KEY_FRI, (String)map.get("friday"));
		args.put(KEY_SATUR, (String)map.get("saturday"));
		args.put(KEY_SUN, (String)map.get("sunday"));

		// "_id" must be a decimal string; null or non-numeric text throws NumberFormatException.
		// Every column is overwritten, and absent keys become NULL.
		long id=Long.parseLong((String)map.get("_id"));
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + id, null) > 0;
	}





}
