/*
 * Keeps a record of what the user has read, both as rows of read_history_table in the SQLite
 * database reached through Env.dbHelper and as an in-memory list for each read type. The init
 * methods copy one type's rows into its list. setReadInType writes or refreshes a row and appends
 * new records to the list. The isRead overloads answer from the lists alone, while isReadInDb asks
 * the database. Listing, deleting and time-based clearing work on the table directly and leave the
 * lists as they are, so the two can differ.
 */
package cn.com.vallavio.common.android.common.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.ReadHistory;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryUtil {
    /**
     * These values are stored in the read_type column and also serve as the keys of
     * readHistoriesMap; only these three keys are seeded.
     */
    public final static int TYPE_ARTICLE = 0;//网页
	public final static int AUTOBBS_POSTS = 1;//帖子
	public final static int AUTOBBS_FORUMS = 2;//论坛

	/**
	 * Per-type cache shared by every static method here and built once at class load, so lookups
	 * for 0, 1 and 2 find a list, while get returns null for any other type.
	 */
	private static SparseArray<List<ReadHistory>> readHistoriesMap = initMap();

	private static SparseArray<List<ReadHistory>> initMap(){
		SparseArray<List<ReadHistory>> readHistoriesMap = new SparseArray<List<ReadHistory>>();
		readHistoriesMap.put(TYPE_ARTICLE, new ArrayList<ReadHistory>());
		readHistoriesMap.put(AUTOBBS_POSTS, new ArrayList<ReadHistory>());
		readHistoriesMap.put(AUTOBBS_FORUMS, new ArrayList<ReadHistory>());
		return readHistoriesMap;
	}


    /**
     * @Title: initArticleReadList
     * @Description: 得到网页已阅读记录
     * @return: void
     */
    public static void initArticleReadList() {
		initReadList(TYPE_ARTICLE);
    }

    /**
     * @Title: initForumsReadList
     * @Description: 得到论坛已阅读记录
     * @return: void
     */
    public static void initForumsReadList() {
		initReadList(AUTOBBS_FORUMS);
    }

    /**
     * @Title: initPostsReadList
     * @Description: 得到帖子已阅读记录
     * @return: void
     */
    public static void initPostsReadList() {
		initReadList(AUTOBBS_POSTS);
    }
    /**
     * 初始化
     * @Title: initReadList
     * @param readType
     * @return: void
     */
    public static void initReadList(int readType){
		// Appends the type's database rows to the cached list without clearing it first, so a
		// second call for the same type lists each row twice; readType must be 0, 1 or 2, because
		// any other key makes get return null.
		readHistoriesMap.get(readType).addAll(getReadByTimeAsc(readType));
	}

    /**
     * 文章记录
     * @Title: setReadForArticle
     * @param readHistory
     * @return: void
     */
    public static void setReadForArticle(ReadHistory readHistory) {
		setReadInType(readHistory,TYPE_ARTICLE);
    }

    /**
     * 帖子记录
     * @Title: setReadForPosts
     * @param readHistory
     * @return: void
     */
    public static void setReadForPosts(ReadHistory readHistory) {
		setReadInType(readHistory,AUTOBBS_POSTS);
    }

    /**
     * 论坛记录
     * @Title: setReadForForums
     * @param readHistory
     * @return: void
     */
    public static void setReadForForums(ReadHistory readHistory) {
		setReadInType(readHistory,AUTOBBS_FORUMS);
    }

    /**
     * @Title: setReadInType
     * @Description: 插入数据库，如果有就更新时间
     * @param readHistory
     * @param readType
     * @return: void
     */
    public static void setReadInType(final ReadHistory readHistory, final int readType) {
        // The existing row is matched by the record's own getReadType(), while the cached copy
        // further down goes into the list chosen by the readType argument.
        SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from read_history_table where read_type = " + readHistory.getReadType()
                    + " and read_id = ?", new String[]{String.valueOf(readHistory.getReadId())});
            // For a record already seen, only read_time is moved to now, and the cache is not
            // touched on this path.
            if (cursor != null && cursor.getCount() > 0) {
                db.execSQL("UPDATE read_history_table set read_time = " + System.currentTimeMillis() + " where read_type = "
                        + readHistory.getReadType() + " and read_id = ?",
                        new Object[]{String.valueOf(readHistory.getReadId())});
                cursor.close();
            } else {
                // For a new record, the row is inserted with the current time and the same object
                // is appended to the cache, so isRead finds it without a reload.
                db.execSQL("insert into read_history_table"
                        + "(read_type,read_id,read_title,read_url,read_time)" + " values("
                        + readHistory.getReadType() + ",?,?,?," + System.currentTimeMillis() + ")",
                        new Object[]{String.valueOf(readHistory.getReadId()), String.valueOf(readHistory.getReadTittl()),
                                String.valueOf(readHistory.getReadUrl())});
                readHistoriesMap.get(readType).add(readHistory);
            }
        } catch (Exception e) {
            // Database errors are printed and swallowed, and the caller gets no signal; the cache
            // append only runs if the insert did not throw.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks the table directly rather than the cache, so it also finds rows written before the
     * cache was loaded; recycle() is called on the argument as soon as the query is issued, and
     * the record is not read again after that.
     */
    public static boolean isReadInDb(ReadHistory readHistory, int readType) {
        boolean isRead = false;
        SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        cursor = db.query(false, "read_history_table", null,"read_type = ? and read_id = ?",new String[]{String.valueOf(readHistory.getReadType()),readHistory.getReadId()},
                null, null, null, null);
        readHistory.recycle();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        return isRead;
    }

    /**
     * 是否已阅读
     * @param readHistory
     */
    public static boolean isRead(ReadHistory readHistory,int type) {
        // Does a linear scan of the cached list for the given type, comparing ids with equals. On
        // every return path with a non-null argument it calls recycle() on that argument, which
        // balances the ReadHistory.obtain() in isReadInArticle(int, String).
        if(readHistoriesMap.get(type) != null) {
            if (readHistory != null && readHistory.getReadId() != null) {
                List<ReadHistory> readHistories= readHistoriesMap.get(type);
                for (int i = 0; i < readHistories.size(); i++) {
                    String id= readHistories.get(i).getReadId();
                    if (id.equals(readHistory.getReadId())) {
                        readHistory.recycle();
                        return true;
                    }
                }
            }
        }
        if (readHistory != null)
            readHistory.recycle();
        return false;
    }

    /**
     * 是否已阅读
     * @param readHistory
     */
    public static boolean isRead(ReadHistory readHistory) {
        // Unlike the overload above, this one picks the list from the record's own type, skips
        // cached entries whose id is null, and never recycles the argument.
        if (readHistory != null && readHistoriesMap.get(readHistory.getReadType()) != null) {
            if (readHistory != null && readHistory.getReadId() != null) {

                List<ReadHistory> readHistories = readHistoriesMap.get(readHistory.getReadType());

                for (int i = 0; i < readHistories.size(); i++) {
                    String id = readHistories.get(i).getReadId();
                    if (id != null && id.equals(readHistory.getReadId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 文章是否阅读
     * @Title: isReadInArticle
     * @param readHistory
     * @return
     * @return: boolean
     */
    public static boolean isReadInArticle(ReadHistory readHistory) {
		// Always searches the article list, whatever type the record carries.
		return isRead(readHistory,TYPE_ARTICLE);
    }
    
    /**
     * @Title: isReadInArticle
     * @param readType
     * @param articleId
     * @return
     * @return: boolean
     */
    public static boolean isReadInArticle(int readType, String articleId) {
        // The readType set here does not affect the lookup, which goes to the article list; the
        // temporary record is recycled inside isRead.
        ReadHistory readHistory = ReadHistory.obtain();
        readHistory.setReadType(readType);
        readHistory.setReadId(articleId);
        return isReadInArticle(readHistory);
    }

    /**
     * 获取文章历史时间升序
     * @Description: 按时间升序从旧到新
     * @param readType
     * @return:
     */
    public static List<ReadHistory> getReadByTimeAsc(final int readType) {
		return getRead(readType,false);
	}

    /**
     * 获取文章历史时间逆序
     * @Description: 按时间逆序从新至旧
     * @param readType
     * @return:
     */
    public static List<ReadHistory> getReadByTimeDec(final int readType) {
       return getRead(readType,true);
	}

    /**
     * Builds a fresh list of new ReadHistory objects for one type, without copying read_time or
     * read_flag into them; with isDec the rows come newest first by read_time. No matching rows or
     * a failing query give an empty list, and an error partway through returns the rows read so
     * far.
     */
    public static List<ReadHistory> getRead(final int readType,boolean isDec) {
        List<ReadHistory> readHistoryList = new ArrayList<ReadHistory>();
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
			if(isDec){
				cursor = db.rawQuery("SELECT * FROM read_history_table WHERE read_type = " + readType
						+ " ORDER BY read_time DESC", null);
			}else {
				cursor = db.rawQuery("select * from read_history_table where read_type = " + readType, null);
			}
            if (cursor == null || cursor.getCount() <= 0) {
                return readHistoryList;
            }
            while (cursor.moveToNext()) {
                ReadHistory readHistory = new ReadHistory();
                readHistory.setId(cursor.getInt(cursor.getColumnIndex("id")));
                readHistory.setReadType(cursor.getInt(cursor.getColumnIndex("read_type")));
                readHistory.setReadId(cursor.getString(cursor.getColumnIndex("read_id")));
                readHistory.setReadTittl(cursor.getString(cursor.getColumnIndex("read_title")));
                readHistory.setReadUrl(cursor.getString(cursor.getColumnIndex("read_url")));
                readHistoryList.add(readHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return readHistoryList;
    }

/**
* 获取前6条阅读记录
* @param readType
* @return:
*/
	public static List<ReadHistory> getFirst6Read(int readType, boolean isDec) {
		// Maps rows the same way as getRead but caps the result at six with LIMIT 6 and also
		// copies read_flag; with isDec these are the six most recently read.
		List<ReadHistory> readHistoryList = new ArrayList<ReadHistory>();
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			if(isDec){
				cursor = db.rawQuery("SELECT * FROM read_history_table WHERE read_type = " + readType
						+ " ORDER BY read_time DESC LIMIT 6", null);
			}else {
				cursor = db.rawQuery("select * from read_history_table where read_type = " + readType + " LIMIT 6" , null);
			}
			if (cursor == null || cursor.getCount() <= 0) {
				Log.d("yzh",readHistoryList.toString());
				return readHistoryList;
			}
			while (cursor.moveToNext()) {
				ReadHistory readHistory = new ReadHistory();
				readHistory.setId(cursor.getInt(cursor.getColumnIndex("id")));
				readHistory.setReadType(cursor.getInt(cursor.getColumnIndex("read_type")));
				readHistory.setReadId(cursor.getString(cursor.getColumnIndex("read_id")));
				readHistory.setReadTittl(cursor.getString(cursor.getColumnIndex("read_title")));
				readHistory.setReadUrl(cursor.getString(cursor.getColumnIndex("read_url")));
				readHistory.setFlag(cursor.getInt(cursor.getColumnIndex("read_flag")));
				readHistoryList.add(readHistory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("yzh",readHistoryList.toString());
		return readHistoryList;
	}

    /**
     * 删除阅读纪录
     * @Title: deleteRead
     * @param readId
     * @return: void
     */
    public static void deleteRead(int readType,int readId) {
        String sql;
        // read_id is compared as quoted text built from the int, so readId 42 gives read_id = '42'
        // and only matches a stored id that is exactly that decimal text; the row leaves the table
        // only, and the cached lists keep it.
        sql = "DELETE from read_history_table WHERE read_type = " + readType + " AND read_id = '" + readId +"'";
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        db.execSQL(sql);
    }

    /**
     * 删除全部记录
     * @param readType 0网页 1帖子 2论坛
     */
    public static void delAllRecord(int readType) {
        String sql;
        // Removes every row of one type in a single statement; the in-memory list for that type is
        // not cleared.
        sql = "DELETE from read_history_table WHERE read_type = " + readType;
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        db.execSQL(sql);
    }

    /**
     * 删除两种类型的全部记录
     * @param readType 0网页 1帖子 2论坛
     * @param readType2 0网页 1帖子 2论坛
     */
    public static void delAllRecord(int readType,int readType2) {
        String sql;
        // The IN list covers both types at once, so (1,2) removes posts and forums; passing the
        // same type twice acts like the single-type version.
        sql = "DELETE from read_history_table WHERE read_type IN ("+readType+","+readType2+")";
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        db.execSQL(sql);
    }

    /**
     * 清除最近若干天的网页阅读记录
     * @param day 天数
     */
    public static void clearHistoryByTime(int day){
        long time = System.currentTimeMillis();
        // 24L forces long arithmetic, since day 30 gives 2,592,000,000 ms, which is more than an
        // int can hold; for day 3 the cutoff is now minus 259,200,000 ms.
        time = time - day*24L*60*60*1000;
        // Deletes only article rows whose read_time is at or after the cutoff, that is, those read
        // within the last day days; older rows and other types stay.
        String sql = "DELETE from read_history_table WHERE read_type = "+ TYPE_ARTICLE + " AND read_time >= " + time;
        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        db.execSQL(sql);
    }

    public interface ReadHistoryResultListener{
        void done();
    }
    
}
