/*
 * Splash activity that shows a skinned launcher image, runs initialisation calls and then forwards
 * to the guide screen on first run or to the main screen otherwise. onCreate records the start
 * time and the first-run flag. onResume calls preLoad, which stores this instance in a static
 * field, runs the init calls on the main thread and starts a thread that waits until about STAY
 * seconds have passed. That thread then messages a main-looper handler, which starts the next
 * activity and clears the static reference.
 */
package cn.com.vallavio.common.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.guide.AppGuideActivity;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.pcgroup.common.android.utils.AppUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 程序入口
 * 
 */
public class LauncherActivity extends BaseFragmentActivity {

	/**
	 * Minimum splash time in seconds. PreloadThread multiplies it by 1000.
	 */
	private static int STAY;
	static {
		STAY = 2;
	}
	
	private static Activity activity;
	private long startTime;
	/**
	 * The handler is static, so it uses the static activity set in finished rather than an
	 * instance field.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (Env.isFirstIn) {
				forwordActivity(activity, AppGuideActivity.class, null);
			} else {
				InitUtil.notificationPolicy(activity);
				forwordActivity(activity, MainActivity.class, null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Env.isFirstIn = AppUtils.isFirstIn(this.getApplicationContext());
		// MainActivity.onResume opens the left menu once when both flags are true, then clears
		// isFirstOpenLeftMenu.
		if (Env.isFirstIn) {
			Env.isFirstOpenLeftMenu = true;
		} else {
			Env.isFirstOpenLeftMenu = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "启动界面");
		//预加载所有的信息，加载完成后跳转。至少停留2s
		preLoad();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	    // Ends the whole process, not just this activity.
	    System.exit(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	/**
	 * 预加载信息
	 */
	private void init() {
		InitUtil.initInformationIsFirst(getApplicationContext());
		InitUtil.initLocation(getApplicationContext());
		InitUtil.initPreloadConfig(getApplicationContext());
		InitUtil.initPedia(getApplicationContext());
		InitUtil.initAreaIds(getApplicationContext());
		InitUtil.upDataPedia(getApplicationContext());
		
	}
	
	/**
	 * 延时加载线程 
	 */
	private static class PreloadThread extends Thread {

		private Handler handler;
		private long millis;
		
		public PreloadThread(Handler handler, long millis) {
			this.handler = handler;
			this.millis = millis;
			Log.i("launcher_log", "millis = " + millis);
		}
		
		/**
		 * Leaves handler null and millis 0, so run waits 21 steps (about 2.1 s) and then sends
		 * nothing.
		 */
		public PreloadThread() {}
		
		@Override
		public void run() {
			long runStart = System.currentTimeMillis();
			try {
				//显示启动界面至少STAY秒钟
				while (millis <= STAY * 1000) {
					millis += 100;
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage());
				Log.d("launcher_log", "启动页耗时：" + (millis + (System.currentTimeMillis() - runStart))  + "ms");
			}
		}
		
	}
	
	/**
	 * 启动加载。
	 */
	private void preLoad() {
		// Must run before the thread starts, because it sets the static activity that the handler
		// reads.
		finished();
		//开启预加载线程
		init();
		// Elapsed time is taken after init, so slow initialisation shortens the remaining wait.
		new PreloadThread(handler, System.currentTimeMillis() - startTime).start();
	}
	
	/**
	 * 初始化结束的方法。
	 */
	private void finished() {
		Mofang.enableCrashCollector(this);
		activity = this;
		ImageView imageView = (ImageView)findViewById(R.id.launcher_img);
		SkinUtils.setSkin4Src(this, imageView, "app_launcher.jpg");
	}
	
	/**
	 * 跳转activity方法
	 * @param context
	 * @param cls
	 * @param extras
	 */
	private static void forwordActivity(Context context, Class<?> cls, Bundle extras) {
		// A repeated message after a forward finds activity already null and returns without
		// starting anything.
		if (context == null || cls == null) {
			return;
		}
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
		activity = null;
	}
	
	/**
	 * Loads area ids and the first-run flag without showing this screen. The thread it starts has
	 * no handler, so no forward follows.
	 */
	public static void initLauncher(Context context){
		InitUtil.initAreaIds(context);
		initLauncherOther(context);
	}
	
	/**
	 * 程序启动初始化其他项目
	 */
	private static void initLauncherOther(Context context){
		
		Env.isFirstIn = AppUtils.isFirstIn(context);
		new PreloadThread().start();
	}
}
