package com.velrelin.android.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Stand-in for the analytics SDK's database: holds the table of MFOpenEvent. */
public class MFDatabaseManager extends SQLiteOpenHelper {

	public MFDatabaseManager(Context context) {
		super(context, "mofang.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MFOpenEvent.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(MFOpenEvent.CREATE_SQL);
	}
}
