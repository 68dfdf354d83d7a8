/*
 * Keeps the signed-in account as JSON in private SharedPreferences. login and checkBind build a
 * form and hand it to request. request posts it on a new thread, saves the parsed account on
 * success, and reports back through a main-looper Handler. Every read helper parses the saved JSON
 * again, so they see a new login as soon as it is committed, and see nothing after loginOut
 * removes it.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.Account;

import com.velrelin.android.develop.sns.MFSnsUser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号：登录、第三方账号绑定登录、登录状态。
 * 登录成功的账号以 JSON 保存在 SharedPreferences（文件 account，键 login_account），重启后仍然有效。
 * 接口：POST {SERVER}account/login（username, password）与 POST {SERVER}account/bind
 * （type, openId, accessToken），返回 {"status":0,"account":{…}} 或 {"status":非0,"msg":"…"}。
 */
public class AccountUtils {
	private static final String PREFS_FILE = "account";
	private static final String PREFS_KEY = "login_account";

	/** 登录结果，在主线程回调 */
	public interface LoginResult {
		void onSuccess(Account account);

		void onFailure(int code, String errorMsg);
	}

	/**
	 * Also false when the saved JSON cannot be parsed, because getLoginAccount then returns null.
	 */
	public static boolean isLogin(Context context) {
		return getLoginAccount(context) != null;
	}

	/** 已登录的账号，未登录为 null */
	public static Account getLoginAccount(Context context) {
		String json = prefs(context).getString(PREFS_KEY, null);
		if (json == null) {
			return null;
		}
		try {
			// Parsed again on every call and never cached, so each getter reads the preferences
			// once more.
			return Account.parse(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getUserId(Context context) {
		Account account = getLoginAccount(context);
		return account == null ? null : account.getUserId();
	}

	public static String getUserName(Context context) {
		Account account = getLoginAccount(context);
		return account == null ? null : account.getUsername();
	}

	public static void login(Activity activity, String username, String password, LoginResult result) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("username", username));
		form.add(new BasicNameValuePair("password", password));
		request(activity, Interface.SERVER + "account/login", form, result);
	}

	/**
	 * 用已授权的第三方账号登录：type 为账号类型（2 新浪，3 腾讯）
	 */
	public static void checkBind(Activity activity, MFSnsUser user, int type, LoginResult result) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("type", String.valueOf(type)));
		form.add(new BasicNameValuePair("openId", user.getOpenId()));
		form.add(new BasicNameValuePair("accessToken", user.getAccessToken()));
		request(activity, Interface.SERVER + "account/bind", form, result);
	}

	public static void loginOut(Context context) {
		// commit writes synchronously, so getLoginAccount returns null as soon as this returns.
		prefs(context).edit().remove(PREFS_KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 在后台线程提交表单；成功时先保存账号，再在主线程回调。网络或解析失败的 code 为 -1。
	 */
	private static void request(Activity activity, final String url, final List<NameValuePair> form,
			final LoginResult result) {
		// The thread captures only the application context, which it uses for preferences and
		// string resources.
		final Context context = activity.getApplicationContext();
		// Bound to the main looper, so result callbacks run on the UI thread whichever thread
		// called login.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg = null;
				Account account = null;
				try {
					JSONObject json = new JSONObject(post(url, form));
					// A missing status counts as -1, the same code used for network and parse
					// failures.
					code = json.optInt("status", -1);
					if (code == 0) {
						// A missing or malformed account object throws JSONException here, so it
						// is reported as a parse failure with code -1.
						account = Account.parse(json.getJSONObject("account"));
						// Saved before the callback is posted, so onSuccess can already read it
						// through getLoginAccount.
						prefs(context).edit().putString(PREFS_KEY, account.toJson().toString()).commit();
					} else {
						// optString gives an empty string when msg is missing.
						msg = json.optString("msg");
					}
				} catch (IOException e) {
					code = -1;
					msg = context.getString(R.string.hit_network_failure);
				} catch (JSONException e) {
					code = -1;
					msg = context.getString(R.string.hit_prase_json_failure);
				}
				final int failCode = code;
				final String failMsg = msg;
				final Account success = account;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success is decided by whether an account was parsed, not by the code.
						if (success != null) {
							result.onSuccess(success);
						} else {
							result.onFailure(failCode, failMsg);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, List<NameValuePair> form) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The form values are URL-encoded as UTF-8, so non-ASCII usernames and passwords reach the
		// server intact.
		httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(httpPost);
		int status = response.getStatusLine().getStatusCode();
		// Any status other than 200 becomes an IOException, so it is reported as a network failure
		// with code -1.
		if (status != 200) {
			throw new IOException("HTTP " + status);
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
