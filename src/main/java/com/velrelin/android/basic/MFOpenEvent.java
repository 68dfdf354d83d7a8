/*
 * Records app-open events as rows in a SQLite table holding a timestamp and a sent flag. addEvent
 * stores a new unsent row, getEvents reads the rows matching a flag value in time order and turns
 * each one into an object with parse, signSentEvent flags the given ids as sent, and
 * clearHistoryEvents deletes sent rows older than a given day. Each call opens its database
 * through the MFDatabaseManager it is passed, and CREATE_SQL defines the table that all these
 * queries expect.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MFOpenEvent {
	private static final String LOG_TAG = "Mofang_Debug_MFOpenEvent";
	static final String TABLE_EVENT = "open";
	static final String FIELD_ID = "id", FIELD_TIME="time", FIELD_SEND = "send";
	/**
	 * SQLite assigns the id itself on insert because it is an INTEGER PRIMARY KEY; send holds 0
	 * for unsent and 1 for sent.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_EVENT+" (id INTEGER PRIMARY KEY, time NUMERIC NOT NULL, send INTEGER DEFAULT 0);";
	
	private int id;
	private long time;
	private boolean send;
	
	/**
	 * A new event starts unsent and stamped with the current time in milliseconds, so callers that
	 * need another time must call setTime.
	 */
	public MFOpenEvent(){
		this.time = System.currentTimeMillis();
		this.send = false;
	}
	
	/**
	 * Each column is read only if the cursor has it, so a missing column keeps the constructor
	 * default: id 0, time now, send false.
	 */
	static MFOpenEvent parse(Cursor cur) {
		MFOpenEvent event = new MFOpenEvent();
		 if (cur.getColumnIndex(FIELD_ID)>-1) {
			 event.setId(cur.getInt(cur.getColumnIndex(FIELD_ID)));
		} 
		 if (cur.getColumnIndex(FIELD_TIME)>-1) {
			 event.setTime(cur.getLong(cur.getColumnIndex(FIELD_TIME)));
		} 
		 if (cur.getColumnIndex(FIELD_SEND)>-1) {
				event.setSend(cur.getInt(cur.getColumnIndex(FIELD_SEND)) == 1);
		} 
		return event;
	}
	
	private void persist(MFDatabaseManager dbManager)	{
		SQLiteDatabase database = dbManager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TIME, getTime());
		cv.put(FIELD_SEND, isSend() ? 1 : 0);
		// No id is written, so SQLite picks the next key, and this object's id field stays at its
		// old value.
		database.insert(TABLE_EVENT, null, cv);
	}
	
	/*
	 * get open events
	 */
	static List<MFOpenEvent> getEvents(MFDatabaseManager dbManager, boolean send) {
		String where = " where " + FIELD_SEND+ "=?";
		String[] params = new String[1];
		if(send){
			params[0] = "1";
		}else{
			params[0] = "0";
		}
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * from "+TABLE_EVENT+where + " order by "+FIELD_TIME, params);
			// When no row matches, the method returns null rather than an empty list, so callers
			// must check for null.
			if(cur.getCount()>0){
				List<MFOpenEvent> list = new ArrayList<MFOpenEvent>(cur.getCount());
				while (cur.moveToNext()) {
					list.add(parse(cur));
				}
				return list;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}
	
	/*
	 * insert open events
	 */
	static void addEvent(MFDatabaseManager dbManager, long time){
		MFOpenEvent ev = new MFOpenEvent();
		ev.setTime(time);
		try {
			ev.persist(dbManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * remove history has send events
	 */
	static void clearHistoryEvents(MFDatabaseManager dbManager, int date) {
		SQLiteDatabase database = dbManager.getWritableDatabase();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		long millionSeconds;
		try {
			// The date is read as eight digits in year, month, day order and becomes midnight of
			// that day in the default time zone. Only sent rows stamped before that instant are
			// deleted, and unsent rows stay whatever their age. On a parse failure nothing is
			// deleted.
			millionSeconds = dateFormat.parse(Integer.toString(date)).getTime();
			database.delete(TABLE_EVENT, FIELD_SEND + "=? and " +FIELD_TIME+ "<?", new String[]{"1", Long.toString(millionSeconds)});
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * mark the sent events
	 */
	static void signSentEvent(MFDatabaseManager dbManager, List<Integer> idList) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		LogUtils.writeLog("\ufffd\ufffd\ufffdOpen\ufffd\u00bc\ufffd : "+idList);
		// Each id gets its own update, and an id with no matching row changes nothing.
		for (int id : idList) {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_SEND, "1");
			db.update(TABLE_EVENT, cv, FIELD_ID + "=?", new String[]{Integer.toString(id)});
		}
	}
	
	@Override
	public String toString() {
		return "{id="+this.id+", time="+this.time+", send="+this.send+"}";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

}
