/*
 * Sends form fields or one picture to the server with Apache HttpClient, blocking the calling
 * thread until the reply is read. The status constants are the what codes that UploadListener maps
 * to its callbacks. Both upload methods attach the account's session id as a common_session_id
 * cookie. uploadContent does so only when an account is logged in, while uploadPhotos always reads
 * the login account.
 */
package cn.com.vallavio.common.android.common.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.pcgroup.common.android.utils.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
	
	/**
	 * Codes 0 to 3 are failure reasons handed to onFail, 4 means success, 5 carries progress in
	 * arg1 and 6 carries the starting total in arg1.
	 */
	public static final int TYPE_SENDSUCCESS = 4;
	public static final int TYPE_SENDING = 5;
	public static final int TYPE_SENDFAIL_PARAMETER_LACK = 0;
	public static final int TYPE_SENDFAIL_NETWORK_EXCEPTION = 1;
	public static final int TYPE_SENDFAIL_SERVER_EXCEPTION = 2;
	public static final int TYPE_SENDFAIL_NOT_LOGIN = 3;
	public static final int TYPE_SEND_START = 6;
	
	/**
	 * Posts nvps form-encoded as GBK to actionUrl. A 200 or 201 status counts as success. Any
	 * other status throws IOException, as do transport errors from execute. The UTF-8 body is only
	 * logged and is not returned.
	 */
	public static void uploadContent(Context context, String actionUrl, List<NameValuePair> nvps) throws IOException{
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(actionUrl);
		} catch (IllegalStateException e) {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		// Without a logged-in account the request goes out with no session cookie.
		if(AccountUtils.isLogin(context)){
			String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
			httpPost.addHeader("Cookie", "common_session_id=" + sessionId);
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
		HttpResponse response = httpclient.execute(httpPost);
		int stateCode = response.getStatusLine().getStatusCode();
		if(stateCode != HttpStatus.SC_OK && stateCode != HttpStatus.SC_CREATED){
			throw new IOException("SERVER REQUEST ERROR!!!");
		}
		HttpEntity result = response.getEntity();
		String json = EntityUtils.toString(result, "utf-8");
		Log.d("upload", json);
		httpPost.abort();
	}
	
	/**
	 * Uploads the picture at picFilePath as multipart field file and returns the url from the
	 * reply, or null when the reply cannot be read as described in getImgUrl. Unlike
	 * uploadContent, only 200 is accepted, and any other status throws IllegalStateException
	 * rather than IOException.
	 */
	public static String uploadPhotos(Context context, String picFilePath) throws IOException{
		String actionUrl = Interface.BBS_UPLOAD_IMG + "?application=yidong&command=350&waterMark=/data/pc-config/upc/watermark/autobbswm.png";
		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(actionUrl);
		} catch (IllegalStateException e) {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		MultipartEntity multiPartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		httpPost.addHeader("Cookie", "common_session_id="+ sessionId);
		// The decoded bitmap is re-encoded as PNG bytes held wholly in memory, so the request body
		// is sent from a byte array and the file itself is not streamed.
		Bitmap bitmap = BitmapUtils.compressWithWidth(picFilePath, 700);
		final byte[] bitmapData = BitmapUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
		ByteArrayInputStream isBm = new ByteArrayInputStream(bitmapData);
		// The part name is the current Date's text plus .png. getContentLength is overridden to
		// give the exact byte count, whereas a plain InputStreamBody reports an unknown length of
		// -1.
		InputStreamBody fileBody = new InputStreamBody(isBm, "image/pjpeg",
				new Date() + ".png") {
			@Override
			public long getContentLength() {
				return bitmapData.length;
			}
		};
		multiPartEntity.addPart("file", fileBody);
		httpPost.setEntity(multiPartEntity);
		HttpResponse response = httpclient.execute(httpPost);
		int stateCode = response.getStatusLine().getStatusCode();
		if(stateCode != HttpStatus.SC_OK){
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		HttpEntity result = response.getEntity();
		String json = EntityUtils.toString(result, "utf-8");
		String imgUrl = getImgUrl(json);
		httpPost.abort();
		// Recycling frees the bitmap's pixel memory once the reply has been read.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		return imgUrl;
	}
	

	/**
	 * Reads files[0].url from a reply shaped like {"files":[{"url":"..."}]}. Malformed JSON, a
	 * missing files key or an empty array raise JSONException and give null. A first entry without
	 * url gives an empty string through optString.
	 */
	private static String getImgUrl(String json) {
		JSONObject jsonFiles = null;
		try {
			jsonFiles = new JSONObject(json).getJSONArray("files").getJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
		return jsonFiles.optString("url");
	}
}
