/*
 * Every helper reads state through Robolectric shadows and blocks with AppTestRunner.waitFor.
 * Callers therefore get a post screen only once page 1 has loaded, and a sign-in only once the
 * account reports it. Page HTML comes from the last loadDataWithBaseURL call. Links are pulled
 * from it with a regex and handed back to the WebView client as taps.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.information.News;
import cn.com.vallavio.common.android.policy.Policy;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the forum tests: opening a post as its callers do, page HTML, links, toasts, sign-in. */
public class Bbs {

	/** The post screen opened as a news list item of type 2 opens it, with its first page shown. */
	static PostsActivity openPost(String id) {
		return postScreen(id).get();
	}

	/**
	 * Returns the controller so callers can drive the lifecycle further, but only after page 1 is
	 * shown.
	 */
	static ActivityController<PostsActivity> postScreen(String id) {
		Intent intent = new Intent().putExtra("push_id", id).putExtra("counterId", 0).putExtra("type", "2")
				.putExtra("article_terminal", "资讯");
		ActivityController<PostsActivity> c = Robolectric.buildActivity(PostsActivity.class, intent).setup();
		waitForPage(c.get(), 1);
		return c;
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(cn.com.vallavio.common.android.R.id.webview);
	}

	/** The HTML the WebView shows, or "". */
	public static String html(WebView w) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(w).getLastLoadDataWithBaseURL();
		// An empty string rather than null lets waitForPage call contains before any page has
		// arrived.
		return d == null ? "" : d.data;
	}

	static void waitForPage(PostsActivity a, int page) {
		// A page counts as shown only when its HTML holds the "第N/" marker and the progress bar is
		// GONE; both must hold.
		AppTestRunner.waitFor("page " + page + " of the post", () -> html(webView(a)).contains("第" + page + "/")
				&& a.findViewById(cn.com.vallavio.common.android.R.id.progressBar).getVisibility() == View.GONE);
	}

	/** The first link of the HTML that starts with the prefix, as the WebView would hand it on. */
	public static String link(String html, String prefix) {
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
		// Escaped ampersands are turned back into & so the URL matches what the WebView would pass
		// on. Returns null when no link matches.
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}

	/** A tap on a link of the page. */
	public static boolean tap(WebView w, String url) {
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/** The text of the app's last toast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : News.text(t.getView());
	}

	/** Signs in through the app's account service. */
	static void signIn(Activity a) {
		AccountUtils.login(a, "erbaoma", "123456", new AccountUtils.LoginResult() {
			public void onSuccess(cn.com.vallavio.common.android.common.model.Account account) {
			}

			public void onFailure(int code, String errorMsg) {
				// Turns a failed sign-in into a test failure carrying the server's message.
				throw new AssertionError(errorMsg);
			}
		});
		AppTestRunner.waitFor("sign-in", () -> AccountUtils.isLogin(a));
	}

	/** Opens the login screen the intent names and signs in there as a user would. */
	public static Activity signInOn(Intent loginIntent) {
		Activity login = Robolectric.buildActivity(cn.com.vallavio.common.android.setup.LoginActivity.class, loginIntent).setup().get();
		EditText password = (EditText) login.findViewById(cn.com.vallavio.common.android.R.id.editText_password);
		((EditText) login.findViewById(cn.com.vallavio.common.android.R.id.editText_account)).setText("erbaoma");
		password.setText("123456");
		// Focus is put on the password field, as typing there would leave it, before login is
		// pressed.
		shadowOf(login).setCurrentFocus(password);
		login.findViewById(cn.com.vallavio.common.android.R.id.button_login).performClick();
		// Each check idles 100 ms so the login screen's posted work can run before finishing is
		// read.
		AppTestRunner.waitFor("the login screen to close", () -> {
			AppTestRunner.idleFor(100);
			return login.isFinishing();
		});
		return login;
	}

	/** How often the content server got the counter. */
	static int counted(int id) {
		try {
			// The counter endpoint answers with a JSON object keyed by counter id. optInt gives 0
			// for an id never counted, and any fetch or parse failure becomes an AssertionError.
			return new JSONObject(Policy.fetch(Interface.APP_COUNTER)).optInt(String.valueOf(id));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
