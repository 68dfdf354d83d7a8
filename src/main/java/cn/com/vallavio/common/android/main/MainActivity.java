/*
 * Main screen that hosts content fragments beside a sliding side menu. onCreate sets the layout
 * and puts a navigation fragment behind the menu. It also adds a scaling canvas transformer,
 * starts push setup and publishes the instance in a static field. goFragmentByProtocol swaps
 * content by menu entry and reuses fragments found by their id tag. Static helpers let other code
 * change which sides can slide, through the shared static SlidingMenu.
 */
package cn.com.vallavio.common.android.main;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingFragmentActivity;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingMenu;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.SoftInputUtils;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Slide states for changeSlidingMenuMode. LEFT_AVAILABLE is 0, which is also the starting
	 * SLIDINGMENUSTATE.
	 */
	public static final int ALL_UNAVAILABLE = 1;
	public static final int RIGHT_AVAILABLE = 2;
	public static final int LEFT_AVAILABLE = 0;
	public static final int All_AVAILABLE = 3;
	public static final int MESSAGE_UPDATE_COMPLETED = 4;
	public static int SLIDINGMENUSTATE = LEFT_AVAILABLE;
	public static MainActivity mainActivity;

	/**
	 * Static so the static mode helpers can reach it. Those helpers throw NullPointerException if
	 * called before any instance has run initSlideMenu.
	 */
	private static SlidingMenu sm;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Fragment menuFragment;
	private Fragment showedFragment;

	private onRestartListener onrestartListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Env.appRunning = true;
		setupViews();
		JPushInterface.setDebugMode(true);
		// 初始启动极光推送
		InitUtil.initService(this);
		mainActivity = this;
	}

	// 初始化界面
	private void setupViews() {
		setContentView(R.layout.main_slidemenu_layout);
		initSlideMenu();
	}

	private void initSlideMenu() {
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		setBehindContentView(R.layout.left_menu_frame);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// 设置滑动菜单视图的偏移量
		sm.setBehindOffset(Env.lefMenuOffset);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.left_menu_frame, new NavigationSCFragment())
				.commitAllowingStateLoss();
		// 设置渐变效果
		sm.setFadeEnabled(true);
		sm.setBehindScrollScale(0.0f);
		sm.setFadeDegree(0.2f);
		sm.setBehindCanvasTransformer(ct);
	}

	public void goFragmentByProtocol(HashMap<String, Class<?>> menuMaps,
			List<NavigationService.NavigationMenu> menus, int position) {
		fm = getSupportFragmentManager();
		if (menus != null && menus.size() > 0 && menuMaps != null
				&& menuMaps.size() > 0) {
			// position is not range-checked, so an index outside menus throws
			// IndexOutOfBoundsException.
			NavigationService.NavigationMenu menu = menus.get(position);
			String url = menu.getUrl();
			String view = menu.getView();// fragment类名
			String title = menu.getTitle();// 标题
			// The view string is the key into menuMaps. A missing key gives a null cls, and then
			// only a fragment already tagged with this id can be shown.
			Class<?> cls = menuMaps.get(view);

			// 检索是否存在
			String menuId = String.valueOf(menu.getId());
			menuFragment = fm.findFragmentByTag(menuId);
			ft = fm.beginTransaction();
			if (menuFragment != null) {
				// Detached here and attached again below within the same transaction.
				ft.detach(menuFragment);
			}

			// The previously shown fragment is detached only when it belongs to a different entry.
			if ((showedFragment != null) && (showedFragment != menuFragment)) {
				ft.detach(showedFragment);
			}

			if (menuFragment == null && cls != null) {
				try {
					// Needs an accessible no-argument constructor. If creation fails, the error is
					// printed, menuFragment stays null and showedFragment becomes null.
					menuFragment = (Fragment) cls.newInstance();
					ft.add(R.id.content_frame, menuFragment, menuId);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (menuFragment != null) {
				ft.attach(menuFragment);
			}
			showedFragment = menuFragment;
			// Passes only for a fragment created in this transaction, because the add is still
			// pending until commit. A reused fragment keeps its first title and url.
			if (menuFragment != null && !menuFragment.isAdded()
					&& !menuFragment.isDetached()) {
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				menuFragment.setArguments(bundle);
			}
			ft.commitAllowingStateLoss();
			// Closes the menu 100 ms after the commit is queued, showing the new content.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.getSlidingMenu().showContent();
				}
			}, 100);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 控制侧滑菜单的切换效果
	 * 
	 * @param mode
	 */
	public static void changeSlidingMenuMode(int mode) {
		SLIDINGMENUSTATE = mode;
		switch (SLIDINGMENUSTATE) {
		case RIGHT_AVAILABLE:
			sm.setMode(SlidingMenu.RIGHT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		case LEFT_AVAILABLE:
			sm.setMode(SlidingMenu.LEFT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		case ALL_UNAVAILABLE:
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
		case All_AVAILABLE:
			sm.setMode(SlidingMenu.LEFT_RIGHT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			sm.setMode(SlidingMenu.LEFT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		}
	}

	/**
	 * 在viewpager改变时，调用此函数改变侧滑菜单的状态
	 * 
	 * @param list
	 * @param pos
	 *            : viewpager当前位置
	 */
	public static <T> void changeSlidingMenuState(List<T> list, int pos) {
		if (list != null) {
			int SLIDE_MENU_STATE;
			int channelSize = list.size();

			// Example: with one channel both sides slide. With 5 channels, page 0 allows only the
			// left menu, and pages 1 to 4 disable sliding.
			if (channelSize <= 1) {
				SLIDE_MENU_STATE = All_AVAILABLE;
			} else if (pos == 0) {
				SLIDE_MENU_STATE = LEFT_AVAILABLE;
			} else if (pos == channelSize - 1) {
				SLIDE_MENU_STATE = ALL_UNAVAILABLE;
			} else {
				SLIDE_MENU_STATE = ALL_UNAVAILABLE;
			}
			changeSlidingMenuMode(SLIDE_MENU_STATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoftInputUtils.closedSoftInput(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes whichever menu is open. Otherwise it switches to left mode and calls
		// showSecondaryMenu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (sm != null && sm.isMenuShowing()) {
				sm.showContent();
			} else if (sm != null && sm.isSecondaryMenuShowing()) {
				sm.showContent();
			} else {
				sm.setMode(SlidingMenu.LEFT);
				showSecondaryMenu();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the menu key.
		return true;
	}

	public interface onRestartListener {
		public void onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both flags come from LauncherActivity on first run. Clearing isFirstOpenLeftMenu in the
		// delayed task means the menu opens only once.
		if (Env.isFirstIn && Env.isFirstOpenLeftMenu) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sm.setMode(SlidingMenu.LEFT);
					if (!sm.isMenuShowing()) {
						sm.showMenu();
					}
					Env.isFirstOpenLeftMenu = false;
				}
			}, 1000);
		}
		InitUtil.startPreload(this.getApplicationContext());
	}

	@Override
	protected void onRestart() {
		// The listener runs before super.onRestart.
		if (onrestartListener != null)
			onrestartListener.onRestart();
		super.onRestart();
	}

	public void setOnrestartListener(onRestartListener onrestartListener) {
		this.onrestartListener = onrestartListener;
	}

	private SlidingMenu.CanvasTransformer ct = new SlidingMenu.CanvasTransformer() {

		@Override
		public void transformCanvas(Canvas canvas, float percentOpen) {
			// Fills the canvas with the menu background colour on each frame before scaling.
			canvas.drawColor(getResources().getColor(R.color.left_menu_bg));
			float scale;
			// Scale grows linearly from 0.75 when closed to 1.0 when fully open; for example, half
			// open gives 0.875. The pivot sits at minus a third of the width and a third of the
			// height.
			scale = (float) (percentOpen * 0.25 + 0.75);
			canvas.scale(scale, scale,
					-canvas.getWidth() / 3, canvas.getHeight() / 3);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Env.appRunning is true only between onCreate and onDestroy of this activity.
		Env.appRunning = false;
	}

}
