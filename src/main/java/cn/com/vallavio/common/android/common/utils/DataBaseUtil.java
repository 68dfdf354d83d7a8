/*
 * Static helpers for the SQLite database supplied by Env.dbHelper, tailored to two tables,
 * user_collect_table and read_history_table, each described by a parallel pair of column-name and
 * column-type arrays. Most public operations check their arguments, synchronize on the table-name
 * string passed in, take a database reference through getSQLiteDatabase and give it back through
 * closeCursor. Query conditions come from a map: getSelectString (or the loop in getAValueFromDB)
 * writes one "name=?" per usable entry, and getSelectArgs produces the bound values from the same
 * entries in the same order. Single-row reads return a JSONObject directly, while getAllDataFromDB
 * queries on a background thread and hands a JSONArray to a GetDataListener through a Handler.
 * When Env.dbHelper is null the operations do nothing or return their default.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.vallavio.common.android.common.config.Env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; every member is static, and the database itself is reached only through
 * Env.dbHelper.
 */
public class DataBaseUtil {
	
	/**
	 * Type codes that choose the Cursor getter for a column, used by the *_VALUES arrays and by
	 * the type argument of getAValueFromDB; BOOLEAN_DB is read with getBlob, so it yields a byte[]
	 * rather than a boolean.
	 */
	public static final int
	INT_DB 		= 1,
	LONG_DB  	= 2,
	FLOAT_DB 	= 3,
	DOUBLE_DB 	= 4,
	STRING_DB 	= 5,
	BOOLEAN_DB 	= 6;
	
	/**
	 * 用户收藏表 . 这里不要修改，对应user_collect_table（用户收藏表）
	 */
	public static final String[] USER_COLLECT_KEYS   =   {
	   /**
	    * 用户收藏表字段：
	    * 收藏类型（1=整数）、收藏ID（1=整数）、收藏标题（5=字符串）、收藏链接（5=字符串）
	    */
	   "collect_type", "collect_id", "collect_title", "collect_url"
   };
	
	/**
	 * Type codes matched to USER_COLLECT_KEYS by index, so entry i gives the getter for column i.
	 * Both arrays must stay the same length, or isEquleLength rejects the pair and reads for this
	 * table return nothing.
	 */
	private static final Integer[] USER_COLLECT_VALUES = {
		INT_DB, INT_DB, STRING_DB, STRING_DB
	};
	
	/** 阅读历史表 */
	public static final String[] READ_HISTORY_KEYS   =   {
	   /**
	    * "阅读历史"字段：
	    * 阅读类型（1=整数）、阅读ID（1=整数）、阅读标识（1=整数）、阅读标题（5=字符串）、阅读链接（5=字符串）、阅读时间（2=长整数）
	    */
	   "read_type", "read_id",  "read_flag", "read_title", "read_url", "read_time"
   };
	
	/**
	 * Type codes matched to READ_HISTORY_KEYS by index, so read_time, the sixth column, is read
	 * with getLong.
	 */
	private static final Integer[] READ_HISTORY_VALUES = {
		INT_DB, INT_DB, INT_DB, STRING_DB, STRING_DB, LONG_DB
	};
	
	/**
	 * 根据表名，插入一行数据
	 * @param tableName
	 * @param values
	 */
	public static void insert(String tableName ,Object values[]) throws SQLException {
		// Only the two known table names are handled; any other name, a null array or a wrong
		// count is silently ignored. Values are bound by position, so they must follow the order
		// of the key array (for example 4 values for user_collect_table: type, id, title, url).
		if (isString(tableName)) {
			if (values != null) {
				if ("user_collect_table".equals(tableName)) {
					if (isEquleLength(USER_COLLECT_KEYS, values)) {
						insertData(tableName, USER_COLLECT_KEYS, values);
					}
				} else if ("read_history_table".equals(tableName)) {
					if (isEquleLength(READ_HISTORY_KEYS, values)) {
						insertData(tableName, READ_HISTORY_KEYS, values);
					}
				}
			}
		}
	}
	
	
	/**
	 * 更新整行数据
	 * @param tableName
	 * @param cv
	 * @param where
	 */
	public static void upDateRow(String tableName ,ContentValues cv,String where) {
		if (isString(tableName) && isString(where)) {
			if (cv != null) {
				// where is passed as finished SQL text with no bound arguments, and the count of
				// updated rows is discarded.
				synchronized (tableName) {
					SQLiteDatabase db = getSQLiteDatabase(true);
					if (db != null) {
						db.update(tableName, cv, where, null);
						closeCursor(null, db);
					}
				}
			}
		}
	}
	
	/**
	 * 删除整行数据
	 * @param tableName
	 * @param whereClause
	 */
	public static boolean deleteRow(String tableName ,String whereClause) {
		if (isString(tableName) && isString(whereClause)) {
			synchronized (tableName) {
				SQLiteDatabase db = getSQLiteDatabase(true);
				if (db != null) {
                    // Returns true only when at least one row was deleted; empty arguments, a
                    // missing database or no matching row all give false.
                    int result = db.delete(tableName, whereClause, null);
					closeCursor(null, db);
					if (result > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 更新某个字段的值
	 * @param tableName
	 * @param colum
	 * @param where
	 */
	public static void upDateColumn(String tableName ,ContentValues colum,String where) {
		// Works exactly like upDateRow; colum may hold any number of column values.
		if (isString(tableName) && isString(where)) {
			if (colum != null) {
				synchronized (tableName) {
					SQLiteDatabase db = getSQLiteDatabase(true);
					if (db != null) {
						db.update(tableName, colum, where, null);
						closeCursor(null, db);
					}
				}
			}
		}
	}
	
	
	/**
	 * 清空某个字段
	 * @param tableName
	 * @param colum
	 */
	public static void clearColum(String tableName ,String colum) {
		if (isString(tableName) && isString(colum)) {
			synchronized (tableName) {
				SQLiteDatabase db = getSQLiteDatabase(true);
				if (db != null) {
					ContentValues cv = new ContentValues();
					cv.put(colum, "");
					// A null where clause updates every row, setting the column to an empty string
					// rather than to NULL.
					db.update(tableName, cv, null, null);
					closeCursor(null, db);
				}
			}
		}
	}
	
	/**
	 * 清空某张表所有数据(不包含表结构)
	 * @param tableName
	 */
	public static void clearTable(String tableName) {
		if (isString(tableName)) {
			synchronized (tableName) {
				SQLiteDatabase db = getSQLiteDatabase(true);
				if (db != null) {
					// Removes every row while keeping the table definition.
					String  sql = "delete from "+tableName;
					db.execSQL(sql);
					closeCursor(null, db);
				}
			}
		}
	}
	
	/**
	 * 删除整个数据库
	 * @param context
	 * @param dataBaseName
	 * @return
	 */
	
	public static boolean deleteDataBase( Context context, String dataBaseName) {
		if (context != null) {
			if (isString(dataBaseName)) {
				// Goes through Context.deleteDatabase rather than Env.dbHelper, and returns its
				// result, which is false when nothing was deleted.
				synchronized (dataBaseName) {
                    return context.deleteDatabase(dataBaseName);
				}
			}
		}
		return false;
	}
	
	/**
	 * 删除表
	 * @param table
	 */
	public static void deleteTable(String table) {
		if (isString(table)) {
			synchronized (table) {
				SQLiteDatabase db = getSQLiteDatabase(true);
				if (db != null) {
					// Plain DROP TABLE makes SQLite raise an error when the table does not exist,
					// and that error is not caught here.
					String  sql = "DROP TABLE "+table;
					db.execSQL(sql);
					closeCursor(null, db);
				}
			}
		}
	}
	
	/**
	 * 查询某个字段的值 (单个值)
	 * @param  tableName
	 * @param queryNameValues 查询条件
	 * @param queryKey 获取哪个字段的值
	 * @param type 查询字段的类型
	 * @return  object
	 */
	public static Object getAValueFromDB(String tableName, Map<String, Object> queryNameValues, String queryKey, int type) {
		// At least one condition is required; an empty map returns null without querying.
		if (isString(tableName) && isString(queryKey) && queryNameValues != null && queryNameValues.size() > 0) {
				synchronized (tableName) {
					SQLiteDatabase db = getSQLiteDatabase(false);
					if (db != null) {
						StringBuilder  sql = new StringBuilder();
						Object object = null;
						Set<?> set = queryNameValues.entrySet();
						Iterator<?> iter = null;
						if (set != null) {
							iter = set.iterator();
							if (iter != null) {
									// Example: queryKey "read_title" with {read_id=5, read_type=1}
									// gives "select read_title from read_history_table where
									// read_id=? and read_type=?" and args ["5","1"]. Entries with
									// an empty key or a null value are skipped here and in
									// getSelectArgs, so the placeholders and the args stay in
									// step.
									sql.append("select "+queryKey+" from ").append(tableName).append(" where ");
									while (iter.hasNext()) {
										@SuppressWarnings("unchecked")
										Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
										if (entry != null) {
											String name = entry.getKey();
											Object value = entry.getValue();
											if (isString(name) && value != null) {
												if (iter.hasNext()) {
													sql.append(name).append("=?").append(" and ");
												}else {
													sql.append(name).append("=?");
												}
											}
										}
								   }
							  }
						}
						if (sql != null) {
							Cursor cursor = db.rawQuery(sql.toString(), getSelectArgs(queryNameValues));
							// Every matching row is visited, so object ends up holding the value
							// from the last row, and it stays null when no row matches.
							while (cursor != null && cursor.moveToNext()) {
								int index = cursor.getColumnIndex(queryKey);
								if (type == INT_DB) {
									object = cursor.getInt(index);
									
								} else if (type == LONG_DB) {
									object = cursor.getLong(index);
									
								} else if (type == FLOAT_DB) {
									object = cursor.getFloat(index);
									
								} else if (type == DOUBLE_DB) {
									object = cursor.getDouble(index);
									
								} else if (type == STRING_DB) {
									object = cursor.getString(index);
								} else if (type == BOOLEAN_DB) {
									// For BOOLEAN_DB the caller receives a byte[].
									object = cursor.getBlob(index);
								}
								Log.i("tester_a", String.valueOf(object));
							}
							closeCursor(cursor, db);
							return object;
						}
					}
				}
		}
		return null;
	}
	
	/**
	 * 根据表名，获取整行数据
	 * @param tableName (固定值)
	 * @param queryNameValues 查询条件Map(列名和列值)
	 * @return jsonObject
	 */
	public static  JSONObject getARowDataFromDB(String tableName, Map<String, Object> queryNameValues) {
		JSONObject jsonObject = null;
		if (isString(tableName) && queryNameValues != null) {
			// Chooses the column and type arrays by table name; any other name returns null.
			if ("user_collect_table".equals(tableName)) {
				jsonObject = getARowDataFromDB(tableName, queryNameValues, USER_COLLECT_KEYS, USER_COLLECT_VALUES);
			}else if ("read_history_table".equals(tableName)) {
				jsonObject = getARowDataFromDB(tableName, queryNameValues, READ_HISTORY_KEYS, READ_HISTORY_VALUES);
			}
		}
		return jsonObject;
	}
	
	/**
	 * 根据表名获取所有数据
	 * @param tableName (固定值)
	 * @param listener 回调监听(查询到的结果)
	 * @param queryNameValues 需要查询的列名和列值
	 */
	public static void getAllDataFromDB(String tableName, Map<String, Object> queryNameValues, GetDataListener listener) {
		if (isString(tableName)) {
			// For any other table name the listener is never called.
			if ("user_collect_table".equals(tableName)) {
				getAllDataFromDB(tableName, USER_COLLECT_KEYS, USER_COLLECT_VALUES, queryNameValues, listener);
			} else if ("read_history_table".equals(tableName)) {
				getAllDataFromDB(tableName, READ_HISTORY_KEYS, READ_HISTORY_VALUES, queryNameValues, listener);
			}
		}
	}
	
	/**
	 * 查询表的行数
	 * @param table
	 * @return
	 */
	public static long getDBTableCount( String table ){
		long count = 0;
		if (isString(table)) {
			synchronized (table) {
				SQLiteDatabase db = getSQLiteDatabase(false);
				if (db != null) {
					// queryNumEntries returns the table's row count.
					count = DatabaseUtils.queryNumEntries(db, table);
					closeCursor(null, db);
				}
			}
		}
		return count;
	}
	
	/**
	 * 判断表中是否存在某个字段的值
	 * @param tableName
	 * @param tableKey
	 * @param val
	 * @return
	 */
	public static boolean isExistInDB(String tableName, String tableKey, Object val) {
		// Unlike most methods here it takes no lock. val is converted with String.valueOf and
		// bound as text, and any exception is printed and reported as false.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getSQLiteDatabase(false);
            if (db == null) {
                return false;
            }
			if (val == null) {
				return false;
			}
			StringBuilder  sql = new StringBuilder();
			// tableName and tableKey are placed directly into the SQL; only val is bound.
			sql.append("select * from ").append(tableName).append(" where ").append(tableKey).append("=?");
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(val) });
			if (cursor == null){
				return false;
            } else if (cursor.getCount() <= 0){
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor, db);
		}
		return false;
	}
	
	
	
/*********************************************内部方法**********************************************************/	
	/**
	 * 插入数据
	 * @param tableName
	 * @param keys
	 * @param values
	 */
	private static void insertData(String tableName, String keys[], Object values[]) throws SQLException {
		// Requires non-empty, equal-length arrays; otherwise nothing is written.
		if (isString(tableName) && keys != null && keys.length > 0
				&& values != null && values.length > 0 && keys.length == values.length) {
			SQLiteDatabase db = getSQLiteDatabase(true);
			if (db != null) {
				int keysLen = keys.length;
				StringBuilder sql = new StringBuilder();
				sql.append("insert into "+tableName+"(");
				String marks = "";
				// Example: keys {a,b,c} build "insert into t(a,b,c) values(" and marks "?,?,?)",
				// which joined give "insert into t(a,b,c) values(?,?,?)".
				for (int i = 0; i < keysLen; i++) {
					if (i != keysLen - 1) {
						marks += "?,";
                        sql.append(keys[i]+",");
					}else {
						marks += "?)";
                        sql.append(keys[i]+") values(");
					}
				}
				sql.append(marks);
				if (sql != null && !"".equals(sql)) {
					// Values are bound to the placeholders by position; an SQLException here
					// propagates to insert's caller.
					db.execSQL(sql.toString(), values);
					closeCursor(null, db);
				}
			}
		}
	}
	
	/**
	 * 获取整行数据(返回一个JSONObject的类型数据)，并json解析
	 * @param tableName
	 * @param queryColumValues
	 * @param keys 表字段
	 * @return JSONObject
	 */
	private static JSONObject getARowDataFromDB (String tableName,Map<String, Object> queryColumValues, String[] keys, Integer values[]) {
		JSONObject jsonObject = null;
		StringBuilder  dataBuffer = null;
		if (isString(tableName) && isEquleLength(keys, values)) {
				synchronized (tableName) {
					SQLiteDatabase db = getSQLiteDatabase(false);
					if (db != null) {
						// An empty map yields a query with no where clause, so the first row of
						// the table is read. A null map makes getSelectString return null, which
						// leaves dataBuffer null and the method returns null.
						String sql = DataBaseUtil.getSelectString(tableName, queryColumValues);
						// 拼接数据成JSON格式
						if (isString(sql)) {
							dataBuffer = new StringBuilder();
							// The JSON text is built by hand, for example
							// {"read_type":1,"read_title":"abc","read_time":1000}. Numbers are
							// written bare and strings are quoted and escaped. Only the first matching row is read.
							dataBuffer.append("{");
							int  keysLen = keys.length;
							Cursor cursor = db.rawQuery(sql, getSelectArgs(queryColumValues));
							// When no row matches, the buffer stays "{}".
							if (cursor != null && cursor.moveToNext()) {
								for (int j = 0; j < keysLen; j++) {
									int indexId = cursor.getColumnIndex(keys[j]);
									// Keys that the cursor does not contain are skipped.
									if (indexId > -1) {
										int type = values[j];
										if (type == INT_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":").append(cursor.getInt(indexId));
										} else if (type == LONG_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":").append(cursor.getLong(indexId));
										} else if (type == FLOAT_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":").append(cursor.getFloat(indexId));
										} else if (type == DOUBLE_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":").append(cursor.getDouble(indexId));
										} else if (type == STRING_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":").append(JSONObject.quote(cursor.getString(indexId)));
										} else if (type == BOOLEAN_DB) {
											dataBuffer.append("\"").append(keys[j]).append("\":"+"\"").append(cursor.getBlob(indexId)).append("\"");
										}
										if (j != keysLen - 1) {
											dataBuffer.append(",");
										}
									}
								}
							}
							if (dataBuffer != null) {
								dataBuffer.append("}");
							}
							closeCursor(cursor, db);
						}
					}
					// 解析数据
					if (dataBuffer != null) {
						Log.i("tester_a", "获取到的单行数据 = " + dataBuffer.toString());
						// The text is parsed only when JsonTypeUtil classifies it as an object;
						// otherwise, or on a JSONException, null is returned.
						if (JsonTypeUtil.JSON_TYPE.JSON_OBJECT == JsonTypeUtil.getJsonType(dataBuffer.toString())) {
							try {
								jsonObject = new JSONObject(dataBuffer.toString());
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
		}
		return jsonObject;	
	}
	
	/**
	 * 根据表名，获取所有数据
	 * @param tableName
	 * @param listener 回调监听(查询到的结果)
	 * @param keys 表字段
	 */
	private static void getAllDataFromDB(final String tableName, final String[] keys, final Integer values[], final  Map<String, Object> queryNameValues,
			final GetDataListener listener) {
		// Created without a Looper argument, so it is bound to the calling thread's Looper, and
		// the listener callbacks run on that thread; the calling thread must therefore have a
		// Looper.
		final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	if (msg != null) {
            		Bundle data = msg.getData();
            		if (data != null) {
            			// A non-empty string that JsonTypeUtil reports as an array leads to
            			// onSuccess. A missing result (such as the empty message sent on an
            			// exception), an empty string or a non-array all lead to onFailure with a
            			// null exception.
            			String result = data.getString("result");
            			if (isString(result)) {
            				Log.d("tester_b", "data = " + result);
            				if (JsonTypeUtil.JSON_TYPE.JSON_ARRAY == JsonTypeUtil.getJsonType(result)) {
            					try {
            						JSONArray  jsonArray  =  new  JSONArray(result);  // 将字符串转换成JSONArray类型
            						if (jsonArray != null) {
            							Log.d("tester_c", "jsonArray = " + jsonArray.toString());	
            							if (listener != null) {
            								listener.onSuccess(jsonArray);
            							}
            						}
            					} catch (JSONException e) {
            						// A parse error reaches the listener together with its
            						// exception.
            						if (listener != null) {
            							listener.onFailure(e, "获取数据失败");
            						}
            						e.printStackTrace();
            					}
            				} else {
            					if (listener != null) {
            						listener.onFailure(null, "获取数据失败");
            					}
            				}
            			} else {
            				if (listener != null) {
            					listener.onFailure(null, "获取数据失败");
            				}
            			}
            		}
            	}
            }
    };
    
    // Each call creates its own single-thread executor and runs exactly one query task on it.
    ExecutorService es = Executors.newSingleThreadExecutor();
    es.execute(new Runnable() {	
	   @Override
	   public void run() {	
		    Cursor cursor = null;
		    SQLiteDatabase db = null;
		    JSONArray result = new JSONArray();
			// If these checks fail, no message is sent and the listener is never called.
			if (isString(tableName) && isEquleLength(keys, values)) {
					synchronized (tableName) {
						try {
							db = getSQLiteDatabase(false);
							if (db != null) {
								String sql = DataBaseUtil.getSelectString(tableName, queryNameValues);
								// 查询整张表的拼接数据成JSONArray格式
								cursor = db.rawQuery(sql, getSelectArgs(queryNameValues));
								if (cursor != null) {
									int  keysLen = keys.length;
									while (cursor.moveToNext()) {
										// Each row becomes one JSONObject in result, in cursor
										// order. With org.json, putting a null value removes the
										// key, so NULL string columns are left out of the object.
										JSONObject  o = new JSONObject();
										result.put(o);
										for (int j = 0; j < keysLen; j++) {
											int indexId = cursor.getColumnIndex(keys[j]);
											if (indexId > -1) {
												int type = values[j];
												if (type == INT_DB) {
													o.put(keys[j], cursor.getInt(indexId));
												} else if (type == LONG_DB) {
													o.put(keys[j], cursor.getLong(indexId));
												} else if (type == FLOAT_DB) {
													o.put(keys[j],cursor.getFloat(indexId));
												} else if (type == DOUBLE_DB) {
													o.put(keys[j], cursor.getDouble(indexId));
												} else if (type == STRING_DB) {
													o.put(keys[j], cursor.getString(indexId));
												} else if (type == BOOLEAN_DB) {
													o.put(keys[j],cursor.getBlob(indexId));
												}
											}
										}
									}
								}
							}
							
							// result is never null here, so "[]" is sent even when there is no
							// database. If an exception is thrown, the catch below sends the
							// failure instead.
							if (result != null) {
								Message msg = Message.obtain();
								Bundle data = new Bundle();
								data.putString("result", result.toString());
								Log.d("tester_a", result.toString());
								msg.setData(data);
								// Hands the text to the handler, which passes it to the listener
								// on the handler's thread.
								handler.sendMessage(msg);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// A message without a result reaches the listener as onFailure.
							handler.sendEmptyMessage(0);
						} finally {
							// Runs after both success and failure, so the cursor is closed and the
							// database reference released either way.
							closeCursor(cursor, db);
						} 
				     }
				}
	       }
        });
	}
		
	/**
	 * Returns null when Env.dbHelper is unset. Every caller then does nothing or returns its
	 * default. The caller gets its own reference on the helper's shared database.
	 */
	private static SQLiteDatabase getSQLiteDatabase(boolean isWrite){
		if (Env.dbHelper != null) {
			SQLiteDatabase db;
			if (isWrite) {
				db = Env.dbHelper.getWritableDatabase();
			}else {
				db = Env.dbHelper.getReadableDatabase();
			}
			// Adds one reference, which the db.close() in closeCursor later releases.
			db.acquireReference();
			return db;
		}
		return null;
	}
	
	 /**
	  * Closes the cursor and releases the reference that getSQLiteDatabase took, so the shared
	  * database stays open for another thread that is using it.
	  */
	 private static synchronized void closeCursor(Cursor cursor, SQLiteDatabase db) {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	 
	 /** 
	  * 根据表名称和查询条件构造对应的sql语句 
	  * @param tableName 
	  * @param map 
	  * @return 
	  */  
	 private static String getSelectString(String tableName,Map<String, Object> map) {  
		 StringBuilder  sql = null;
		 Set<?> set = null;
		 Iterator<?> iter = null;
		 if (isString(tableName) && map != null) {
			 set = map.entrySet();
			 if (set != null) {
				 iter = set.iterator();
				 if (iter != null) {
					 sql = new StringBuilder();
					 // With no condition (an empty map) there is no where clause and every row is read.
					 sql.append("select * ").append(" from ").append(tableName).append(getSelectArgs(map).length > 0 ? " where " : "");
					 // Example: {collect_type=1, collect_id=7} gives "select * from
					 // user_collect_table where collect_type=? and collect_id=?", with the order
					 // following the map's iteration.
					 while (iter.hasNext()) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
						if (entry != null) {
							String name = entry.getKey();
							Object value = entry.getValue();
							if (isString(name) && value != null) {
								if (iter.hasNext()) {
									sql.append(name).append("=?").append(" and ");
								} else {
									sql.append(name).append("=?");
								}
							}
						}
					}
				 }
			 }
		 }
		 return  sql != null ? sql.toString() : null;
	 }

	 /**
	  * Applies the same filter as the query builders (non-empty key, non-null value) and walks the
	  * same map, so the nth value fills the nth "?". For example {collect_id=7} gives ["7"]; a
	  * null or empty map gives an empty array.
	  */
	 private static String[] getSelectArgs(Map<String, Object> map) {
		 List<String> args = new ArrayList<String>();
		 if (map != null) {
			 for (Map.Entry<String, Object> entry : map.entrySet()) {
				 if (entry != null && isString(entry.getKey()) && entry.getValue() != null) {
					 args.add(String.valueOf(entry.getValue()));
				 }
			 }
		 }
		 return args.toArray(new String[args.size()]);
	 }

	/**
	 * True for any non-null, non-empty string, including whitespace.
	 */
	private static boolean isString(String str) {
		return str != null && !"".equals(str);
	}
	
	 /**
	  * False when either array is null or the first is empty, so an empty key array never passes.
	  */
	 private static boolean isEquleLength(Object[] o1, Object[] o2) {
		 return  o1 != null && o2 != null && o1.length > 0 && o1.length == o2.length;
	 }
	
}
