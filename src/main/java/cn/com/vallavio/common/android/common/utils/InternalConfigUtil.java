/*
 * Stores JSON and text in the app's internal files directory under a given name and reads it back,
 * falling back to the same-named asset. loadDataSaveToLocal downloads a URL, and onSuccessed saves
 * the reply as an array or an object according to its first character. Anything else goes to
 * saveFailure, which only makes sure the file exists and leaves its contents alone. An empty file
 * left that way makes getStringByFile read the asset instead.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalConfigUtil {

	/**
	 * 将jsonobject的数据保存到本地内部存储中
	 * @param mcontext
	 * @param jsonObject
	 * @param fileName
	 * @throws IOException 
	 */
	public static void saveJsonObjectToLocal(Context mcontext,JSONObject jsonObject,String fileName) throws IOException {
		// Creates the file even when jsonObject is null, but writes only for a non-null object: it
		// truncates the old contents and writes the object's toString form as UTF-8.
		if(mcontext != null) {
			File file = new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
	 		if(!file.exists())
	 		{
	 			file.createNewFile();
	 		}
	 		if(jsonObject != null) {
	 			FileOutputStream fout = new FileOutputStream(file,false);
	 			byte[] bytes = (jsonObject+"").getBytes("UTF-8");
	 			fout.write(bytes);
	 			fout.close();
	 		}
		}
	}
	
	/**
	 * 将String的数据保存到本地内部存储中
	 * @param mcontext
	 * @param str
	 * @param fileName
	 * @throws IOException 
	 */
	public static void saveStringToLocal(Context mcontext,String str,String fileName) throws IOException {
		// Same write rules as saveJsonObjectToLocal, with the text written as given.
		if(mcontext != null) {
			File file = new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
	 		if(!file.exists())
	 		{
	 			file.createNewFile();
	 		}
	 		if(str != null) {
	 			FileOutputStream fout = new FileOutputStream(file,false);
	 			byte[] bytes = (str+"").getBytes("UTF-8");
	 			fout.write(bytes);
	 			fout.close();
	 		}
		}
	}
	
	public static void saveJsonArrayToLocal(Context mcontext,JSONArray jsonArray,String fileName) throws IOException {
		if(mcontext != null) {
			File file = new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
	 		if(!file.exists())
	 		{
	 			file.createNewFile();
	 		}
	 		if(jsonArray != null) {
	 			FileOutputStream fout = new FileOutputStream(file,false);
	 			byte[] bytes = (jsonArray+"").getBytes("UTF-8");
	 			fout.write(bytes);
	 			fout.close();
	 		}
		}
	}
	
	/**
	 * 下载url地址的数据，格式为json时保存到本地.
	 * @param mcontext
	 * @param url
	 * @param fileName
	 */
	public static void loadDataSaveToLocal(final Context mcontext,String url,final String fileName) {
		CacheParams cacheParams = new CacheParams(2, true);
		AsyncHttpClient.getHttpClientInstance();
		AsyncHttpClient.getHttpClientAndFixedThreadPool(1).get(mcontext,url, cacheParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
					onSuccessed(mcontext,content,fileName);
				}
			@Override
			public void onFailure(Throwable error, String content) {		
					saveFailure(mcontext,fileName);
				}
		});		
	}

	/**
	 * Classifies the reply with JsonTypeUtil: " [1,2]" trims to a leading '[' and is saved as
	 * [1,2]. A parse error, or text not starting with '{' or '[', goes to saveFailure, while an
	 * IOException from the write is only printed.
	 */
	private static void onSuccessed(Context mcontext, String content,
			String fileName) {

		JsonTypeUtil.JSON_TYPE jsonType = JsonTypeUtil.getJsonType(content);
		switch (jsonType) {
		case JSON_ARRAY:
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(content);
				if(jsonArray != null) {
					try {
						saveJsonArrayToLocal(mcontext,jsonArray,fileName);	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				saveFailure(mcontext,fileName);
			}
			
			
			break;
		case JSON_OBJECT :
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(content);
				if(jsonObject != null) {
					try {
						saveJsonObjectToLocal(mcontext,jsonObject,fileName);	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext,fileName);
			}
			
			break;
		case JSON_ERROR:
			saveFailure(mcontext,fileName);
			break;

		default:
			break;
		}
	}

	/**
	 * Passing a null object means the file is created if missing but never written, so an earlier
	 * good download survives a failed one.
	 */
	private static void saveFailure(Context mcontext,String fileName) {
		try {
			saveJsonObjectToLocal(mcontext,null,fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 返回文件数据
	 * @param mcontext
	 * @param fileName
	 * @return
	 * @throws IOException 
	 */
	public static JSONObject getJsonObjectByFile(Context mcontext,String fileName) throws IOException {
		// Reads through getStringByFile. If that text is not a valid JSON object, the same-named
		// asset is parsed instead, and a second parse failure returns null. Empty text also
		// returns null.
		JSONObject jsonObject = null;
		if(mcontext != null && fileName!=null) {
			String result = getStringByFile(mcontext,fileName);
			if(result != null && !"".equals(result)) {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Opening a missing asset throws IOException, which propagates to the caller.
					InputStream inputStream = mcontext.getResources().getAssets().open(fileName);
					 result = FileUtils.readTextInputStream(inputStream);
					 try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * 读取本地文件内容，为空时读取assets中的同名文件
	 * @param mcontext
	 * @param fileName
	 * @throws IOException 
	 */
	public static String getStringByFile(Context mcontext,String fileName) throws IOException {
		String result = null;
		if(mcontext != null && fileName!=null) {
			File file = new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
		 	// A missing path or a directory fails isFile and leaves result null, so the asset is
		 	// read.
		 	if(file != null && file.isFile()){
		 		result = FileUtils.readTextFile(file);
			} 
			if(result == null || "".equals(result)) {
				InputStream inputStream = mcontext.getResources().getAssets().open(fileName);
				result = FileUtils.readTextInputStream(inputStream);
			}
		}
		return result;
	}
	
}
