/*
 * Runs collect, cancel and is-collected requests for posts on a new thread per call. Each reports
 * to a CollectListener, whose callbacks then run on that Handler's own thread. Writes go through
 * UploadService.uploadContent, and only its IOException is mapped to OPERATE_FAILURE. The check
 * goes through GBKHttpUtil and returns the record key, or -1, in arg1.
 */
package cn.com.vallavio.common.android.common.service.collect;

import android.content.Context;
import android.os.Message;

import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.service.UploadService;
import cn.com.vallavio.common.android.common.utils.GBKHttpUtil;
import cn.com.vallavio.common.android.common.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步的网络访问收藏操作
 *
 */
public class CollectService4Network {
	
	/**
	 * Success is judged by HTTP status alone, because uploadContent returns nothing from the body.
	 */
	public static void collectPosts(final Context context,final String postsId,final CollectListener collectListener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("tid", postsId));
				try {
					UploadService.uploadContent(context, Interface.COLLECT_POSTS, nvps);
					collectListener.sendEmptyMessage(CollectListener.OPERATE_SUCCESS);
				} catch (IOException e) {
					collectListener.sendEmptyMessage(CollectListener.OPERATE_FAILURE);
				}
			}
		}).start();
	}
	
	/**
	 * Sends collectId as the id field to the cancel endpoint, with the same status-only success
	 * rule as collectPosts.
	 */
	public static void cancelPosts(final Context context,final String collectId,final CollectListener collectListener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("id", collectId));
				try {
					UploadService.uploadContent(context, Interface.CANCEL_COLLECT_POSTS, nvps);
					collectListener.sendEmptyMessage(CollectListener.OPERATE_SUCCESS);
				} catch (IOException e) {
					collectListener.sendEmptyMessage(CollectListener.OPERATE_FAILURE);
				}
			}
		}).start();
	}
	
	public static void collectCartype(Context context,String cartypeId){
		
	}
	
	public static void cancelCartype(String favorateId){
		
	}
	
	
	/**
	 * Each id becomes a repeated id field in one request. For example, {"7","9"} is sent as
	 * id=7&id=9, and an empty array sends no fields. One bad status fails the whole batch.
	 */
	public static void cancelCollectMulPosts(final Context context,final String[] collectIds,final CollectListener collectListener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				for(int i=0;i<collectIds.length;i++){
					nvps.add(new BasicNameValuePair("id", collectIds[i]));
				}
				try {
					UploadService.uploadContent(context, Interface.CANCEL_COLLECT_POSTS, nvps);
					collectListener.sendEmptyMessage(CollectListener.OPERATE_SUCCESS);
				} catch (IOException e) {
					collectListener.sendEmptyMessage(CollectListener.OPERATE_FAILURE);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void isCollected(final Context context,String fid,String tid,final CollectListener collectListener){
		// The form fields are built on the calling thread and captured by the worker thread.
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("fid", fid));
		nvps.add(new BasicNameValuePair("tid", tid));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = StringUtils.replaceBlank(GBKHttpUtil.invokeText4Post(context, Interface.CHECK_COLLECTED, nvps));
				// A reply of "-1", or one that is empty after StringUtils.replaceBlank, is
				// reported as not collected with arg1 = -1.
				if("-1".equals(result) || "".equals(result)){
					Message msg = new Message();
					msg.arg1 = -1;
					msg.what = CollectListener.OPERATE_GET_COLLECT_ID;
					collectListener.sendMessage(msg);
				}else{
					//成功收藏后的主键
					Message msg = new Message();
					// Any other reply is the primary key of the collect record, parsed into arg1
					// as an int; a reply that is not a number (e.g. a page) also means -1.
					try {
						msg.arg1 = Integer.valueOf(result);
					} catch (NumberFormatException e) {
						msg.arg1 = -1;
					}
					msg.what = CollectListener.OPERATE_GET_COLLECT_ID;
					collectListener.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private static String getCollectId(String json){
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
