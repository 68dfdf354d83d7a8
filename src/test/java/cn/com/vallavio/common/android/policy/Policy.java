/*
 * Shared steps for the policy tests, all run against the Robolectric application. census() builds
 * a LocationMsg from name and id pairs, stores it, then refreshes Env's location and the census
 * last id from the stored copy. openPolicy() builds the main screen, waits for the menu, runs a
 * hook, taps the baby-policy/ row and waits for a visible PolicyFragment, and page() then waits
 * for its child page. The rest covers sign-in, started intents, dialog and toast text, link
 * finding and tapping, page fetches, the area file and overrides of configured addresses. Env
 * flags and Config's urlConfigMap are static and outlive a test, so reset() and the value url()
 * returns are how tests put them back.
 */
package cn.com.vallavio.common.android.policy;

import static cn.com.vallavio.common.android.AppTestRunner.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.main.NavigationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the policy tests: the census place, the policy section, sign-in, pages, links, dialogs. */
public final class Policy {

	private Policy() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a census place the way the location screen does: province, city, district[, street] as name/id pairs. */
	public static LocationMsg census(String... p) {
		// When province and city names are equal the city is not repeated: beijing() stores
		// "北京市朝阳区", while guangzhou() stores "广东省广州市天河区".
		LocationMsg m = new LocationMsg().setCensusPro(p[0]).setCensusProAreaId(p[1]).setCensusCity(p[2])
				.setCensusCityAreaId(p[3]).setCensusRegion(p[4]).setCensusRegionAreaId(p[5])
				.setCensusAddr(p[0].equals(p[2]) ? p[2] + p[4] : p[0] + p[2] + p[4]);
		// With eight values a street is given and becomes the most specific area. Otherwise the
		// district id at p[5] is the last area id and the street fields stay empty.
		if (p.length > 6) {
			m.setCensusStreet(p[6]).setCensusStreetAreaId(p[7]).setCensusLastAreaId(p[7]);
		} else {
			m.setCensusStreet("").setCensusStreetAreaId("").setCensusLastAreaId(p[5]);
		}
		m.setCensusCommittees("").setCensusCommitteesAreaId("");
		// Stores first, then reads back, so Env is set from what was stored; the census last id is
		// set only after that.
		LocationUtil.setLocationMsg(app(), m);
		InitUtil.initEnvLocation(LocationUtil.getLocationMsg(app()), app(), true);
		LocationUtil.initCensusLastId(app());
		return m;
	}

	public static LocationMsg guangzhou() {
		return census("广东省", "440000", "广州市", "440100", "天河区", "440106", "石牌街道", "44010601");
	}

	public static LocationMsg beijing() {
		return census("北京市", "110000", "北京市", "110100", "朝阳区", "110105");
	}

	/** Taps the left menu's baby-policy/ entry of a new main screen; returns the policy section once its page is up. */
	public static PolicyFragment openPolicy() {
		return openPolicy(() -> {
		});
	}

	/** As openPolicy(), running {@code beforeTap} once the main screen is up. */
	public static PolicyFragment openPolicy(Runnable beforeTap) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		// The adapter may not be set yet, hence the null check before counting rows.
		AppTestRunner.waitFor("the left menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
		// The hook runs after the menu is loaded but before the tap, so anything it changes is
		// seen when the section opens.
		beforeTap.run();
		// Every row whose view is baby-policy/ is tapped, with no break; if none matches, the wait
		// below cannot end.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("baby-policy/".equals(((NavigationService.NavigationMenu) menu.getAdapter().getItem(i)).getView())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		AppTestRunner.waitFor("the policy section", () -> section(main) != null && section(main).getView() != null);
		return section(main);
	}

	public static PolicyFragment section(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// isVisible picks the section actually shown among the fragments the manager holds.
			if (f instanceof PolicyFragment && f.isVisible()) {
				return (PolicyFragment) f;
			}
		}
		return null;
	}

	/** The page shown in the section (PolicyImpFragment or PolicyNoImpFragment), once its view is up. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T page(Fragment policy, Class<T> type) {
		AppTestRunner.waitFor("the policy page", () -> {
			Fragment f = policy.getChildFragmentManager().findFragmentById(R.id.policy_main);
			// Waits for a page of the requested type with its view created; that isInstance check
			// is what makes the cast below hold.
			return type.isInstance(f) && f.getView() != null;
		});
		return (T) policy.getChildFragmentManager().findFragmentById(R.id.policy_main);
	}

	/** Signs in as erbaoma through AccountUtils. */
	public static void login(Activity a) {
		// Signs out first so sign-in always starts from the same state. The callbacks are empty;
		// success is found by polling isLogin.
		AccountUtils.loginOut(a);
		AccountUtils.login(a, "erbaoma", "123456", new AccountUtils.LoginResult() {
			public void onSuccess(cn.com.vallavio.common.android.common.model.Account account) {
			}

			public void onFailure(int code, String errorMsg) {
			}
		});
		AppTestRunner.waitFor("sign-in", () -> AccountUtils.isLogin(a));
	}

	/** The next screen the activity started, with its extras; fails when there is none. */
	public static Intent started(Activity a) {
		// getNextStartedActivity removes the intent, so a second call returns the one after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", i);
		return i;
	}

	/** The next screen the activity starts, waiting for the server's answer and the delay before it. */
	public static Intent waitStarted(Activity a) {
		AppTestRunner.waitFor("the next screen", () -> {
			// Idles 100 ms on each check so delayed posts and server answers get to run.
			AppTestRunner.idleFor(100);
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		return started(a);
	}


	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog was shown or it is dismissed; otherwise texts collects the text
		// of the dialog's decor view.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with its own view is read from that view, otherwise from its plain text; with no
		// toast it gives "".
		return t == null ? "" : t.getView() != null ? texts(t.getView()) : String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** A tap on the page link of the web view whose href contains {@code part}: the client's shouldOverrideUrlLoading. */
	public static boolean tapLink(WebView web, String html, String part) {
		// Calls the client's shouldOverrideUrlLoading directly, as a tap would; the result is
		// whether the client took the URL over.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, part));
	}

	/** The href of the page's link that contains {@code part}. */
	public static String link(String html, String part) {
		// Scans double-quoted hrefs in page order and returns the first that contains part, with
		// &amp; turned back into &.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			String href = m.group(1).replace("&amp;", "&");
			if (href.contains(part)) {
				return href;
			}
		}
		throw new AssertionError("no link " + part + " in " + html);
	}

	/** The page at url, as the content server answers it. */
	public static String fetch(String url) throws Exception {
		// try-with-resources closes the stream, and the bytes are decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The area tree the app keeps in files/areaids.config (district pickers). */
	public static void areaIds() throws Exception {
		java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(app().getFilesDir(), "areaids.config"));
		// Writes the area tree that ContentServer supplies into files/areaids.config.
		out.write(localserver.ContentServer.readData("areas.json").getBytes("UTF-8"));
		out.close();
	}

	/** Points the app's address setting {@code key} at {@code url} (a page that fails or is no JSON); gives the old one. */
	public static String url(String key, String url) {
		// The map is Config's private static one, so the change lasts for later tests until put
		// back; put returns the old address, or null if the key was absent.
		return ReflectionHelpers.<Map<String, String>>getStaticField(Config.class, "urlConfigMap").put(key, url);
	}

	/** Resets the flags the section keeps between screens. */
	public static void reset() {
		Env.isPushPolicy = false;
		Env.isClickPolicy = false;
	}
}
