/*
 * Starts the application: after the CommonApplication setup it refreshes the online config and
 * opens the local database. It then copies inherited package, screen, scheme and storage values
 * into the static Env fields that other code reads, and starts a background load of read-state
 * lists. The steps in onCreate run in a fixed order because later ones read Env values that
 * earlier ones write; for example, the menu sizes are derived from the screen size.
 */
package cn.com.vallavio.common.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.utils.UpdateOnlineConfig;
import cn.com.pcgroup.android.framework.browser.CommonApplication;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.android.framework.db.DBHelper;

import java.util.HashMap;

public class BaseApplication extends CommonApplication
{
    /**
     * Two statements in one string: user_collect_table holds saved items with a UNIQUE collect_id,
     * so two rows cannot share an id, and read_history_table holds read records with a numeric
     * read_time.
     */
    private static final String INIT_APP_TABLE_SQL    = "CREATE TABLE IF NOT EXISTS user_collect_table"
                                                          + " ("
                                                          + "    id INTEGER PRIMARY KEY,"
                                                          + "    collect_type INTEGER,"
                                                          + "    collect_id TEXT UNIQUE,"
                                                          + "    collect_title TEXT,"
                                                          + "    collect_url TEXT);"
                                                          + "CREATE TABLE IF NOT EXISTS read_history_table"
                                                          + " ("
                                                          + "    id INTEGER PRIMARY KEY, "
                                                          + "    read_type INTEGER, "
                                                          + "    read_id INTEGER, "
                                                          + "    read_title NVARCHAR(255), "
                                                          + "    read_url NVARCHAR(255), "
                                                          + "    read_time NUMERIC "
                                                          + ");";
    
    private static final String UPDATE_APP_TABLE_SQL  = "DROP TABLE IF EXISTS "
                                                          + " ALTER TABLE user_collect_table ADD channnelName TEXT ;"; 
    
    @Override
    public void onCreate()
    {
        // Runs first; the values copied into Env below come from fields inherited from
        // CommonApplication.
        super.onCreate();
        
        //更新线上配置
        UpdateOnlineConfig.updateAppCfg(this);
        
        //初始化数据库
        initDataBase();
        //读取应用包信息
        getAppParams();
        //读取屏幕信息
        getScreenParams();
        //初始化左右菜单的尺寸
        getSlidingMenuParams();
        //初始化http附加请求头
        initAdditionalHttpHeaders();
        //初始化协议
        initProtocol();
        //其他配置信息
        initOther();
        
        // Started last, after initDataBase has set Env.dbHelper; onCreate returns without waiting
        // for it.
        initReadState();
    }
    
    public static void initReadState()
    {
        // A plain background thread keeps the two list loads off the main thread; they run one
        // after the other, and nothing is notified when they finish.
        new Thread()
        {
            @Override
            public void run()
            {
                //初始化资讯已读状态列表
               ReadHistoryUtil.initArticleReadList();
                //初始化论坛帖子已读状态列表
               ReadHistoryUtil.initPostsReadList();
            }
        }.start();
    }
    
    /**
     * 初始化数据库
     * */
    private void initDataBase()
    {
        Env.dbHelper = new DBHelper(this, 100, "SecondBirth.db",
            INIT_APP_TABLE_SQL, null);
        
        // CacheManager gets the same helper instance, so the cache and the app tables share one
        // database.
        CacheManager.dbHelper = Env.dbHelper;
        // 建表语句里的 read_history_table 缺 DataBaseUtil.READ_HISTORY_KEYS 和 ReadHistoryUtil.getFirst6Read 用到的 read_flag 列, 缺时补上
        SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
        // LIMIT 0 returns no rows, but the cursor still lists every column of the table, which is
        // enough to test for read_flag.
        Cursor columns = db.rawQuery("SELECT * FROM read_history_table LIMIT 0", null);
        // getColumnIndex gives -1 for an absent column, so the ALTER runs only while the column is
        // missing; on later starts the column exists and this step is skipped.
        if (columns.getColumnIndex("read_flag") < 0) {
            db.execSQL("ALTER TABLE read_history_table ADD COLUMN read_flag INTEGER");
        }
        columns.close();
    }
    
    private void getScreenParams()
    {
        Env.screenWidth = screenWidth;
        Env.screenHeight = screenHeight;
        Env.density = density;
    }
    
    private void getAppParams()
    {
        Env.packageName = packageName;
        Env.versionCode = versionCode;
        Env.versionName = versionName;
    }
    
    private void initAdditionalHttpHeaders()
    {
        // A new map is created each time, so it holds only this one header.
        Env.additionalHttpHeaders = new HashMap<String, String>();
        Env.additionalHttpHeaders.put("Accept-Encoding", "gzip");
    }
    
    private void getSlidingMenuParams()
    {
        // Needs getScreenParams to have run first. With a 1080 by 1920 screen this gives offsets
        // of 360 and 216 pixels and, by integer division, a height of 213.
        Env.lefMenuOffset = Env.screenWidth / 3;
        Env.rightMenuOffset = Env.screenWidth / 5;
        Env.leftMenuHeight = Env.screenHeight / 9;
    }
    
    private void initProtocol()
    {
        URIUtils.init(schema);
        Env.schema = schema;
    }
    
    private void initOther()
    {
        Env.sdName = sdName;
    }
}
