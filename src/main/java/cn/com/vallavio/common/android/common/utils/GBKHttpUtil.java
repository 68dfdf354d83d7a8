package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * GBK 编码的接口：表单按 GBK 提交，回答按 Content-Type 的字符集解码，未声明时按 GBK。
 */
public class GBKHttpUtil {
	private static final String GBK = "GBK";

	/** GET 文本；失败（含非 200）抛 IOException，不返回 null */
	public static String invokeText(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * POST 表单并返回文本；已登录时带上 common_session_id。失败返回 null。
	 */
	public static String invokeText4Post(Context context, String url, List<NameValuePair> nvps) {
		try {
			HttpPost httpPost = new HttpPost(url);
			if (AccountUtils.isLogin(context)) {
				httpPost.addHeader("Cookie", "common_session_id=" + AccountUtils.getLoginAccount(context).getSessionId());
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, GBK));
			return execute(httpPost);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String execute(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			throw new IOException("HTTP " + status);
		}
		String text = EntityUtils.toString(response.getEntity(), GBK);
		return text == null ? "" : text;
	}
}
