package cn.com.pcgroup.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the pcgroup framework's database helper: an SQLiteOpenHelper that runs the given
 * create SQL (and upgrade SQL, when given) one ';'-separated statement at a time.
 */
public class DBHelper extends SQLiteOpenHelper {

	private final String createSql;
	private final String upgradeSql;

	public DBHelper(Context context, int version, String dbName, String createSql, String upgradeSql) {
		super(context, dbName, null, version);
		this.createSql = createSql;
		this.upgradeSql = upgradeSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execAll(db, createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		execAll(db, upgradeSql);
	}

	/** execSQL runs a single statement, so the script is split on ';' and blank parts skipped. */
	private static void execAll(SQLiteDatabase db, String sql) {
		if (sql == null) {
			return;
		}
		for (String statement : sql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
