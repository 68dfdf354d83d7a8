/*
 * Loads the URL configuration map into Config at startup and keeps a local copy in step with the
 * online config service. updateAppCfg first reads app.config from the app's files directory. When
 * that file is new, empty or unreadable, it falls back to the bundled asset of the same name. It
 * then registers a callback that overwrites the local file with each JSON the service delivers,
 * and asks the service for an update. The static INNER_JSON_FILE is set by the first read and used
 * by that callback, so the read must run before the callback can save anything.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import cn.com.vallavio.common.android.common.config.Config;
import cn.com.pcgroup.common.android.utils.FileUtils;

import com.velrelin.android.basic.config.MFConfigListener;
import com.velrelin.android.basic.config.MFConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOnlineConfig {
	
	/**
	 * Set on each getUrlCfgFromAppInnerFile call; the write callback skips writing while this is
	 * null or the file does not exist.
	 */
	private static File INNER_JSON_FILE;
	
	public static void updateAppCfg(Context ctx) {
		if (ctx == null) {
			return;
		}
		if (!getUrlCfgFromAppInnerFile(ctx)) {
			getUrlCfgsFromAssets(ctx);
		}
		updateAppInnerFile(ctx);
	}
	
	private static boolean getUrlCfgFromAppInnerFile(Context ctx) {
		// A missing file is created empty and reported as not loaded, so the assets are used this
		// time and the later JSON callback has a file to write to.
		INNER_JSON_FILE = new File(ctx.getFilesDir().getPath()+"/app.config");
		if (!INNER_JSON_FILE.exists()) {
			try {
				INNER_JSON_FILE.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			InputStream is;
			try {
				is = new FileInputStream(INNER_JSON_FILE);
				if (is != null) {
					String content = FileUtils.readTextInputStream(is);
					// An empty file counts as not loaded, so updateAppCfg falls back to the
					// assets.
					if (content.equals("")) {
						return false;
					}
					Map<String, String> jsonMap = jsonToMap(content);
					Config.setUrlConfigMap(jsonMap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private static void updateAppInnerFile(Context ctx) {
		MFConfigService updateCfg = MFConfigService.getInstance();
		// Each JSON string the service delivers replaces the whole contents of the local file,
		// which the next startup then reads first.
		updateCfg.setOnReceiveJSON(new MFConfigService.OnReceiveJson() {
			@Override
			public void onReceive(String json) {
				try {
					if (INNER_JSON_FILE != null
							&& INNER_JSON_FILE.exists() && json != null) {
						FileUtils.writeTextFile(INNER_JSON_FILE, json);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		updateConfig(ctx);
	}
	
	private static void getUrlCfgsFromAssets(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("app.config");
            if (is != null) {
                String content = FileUtils.readTextInputStream(is);
                Map<String, String> keyUrlMap = jsonToMap(content);
                Config.setUrlConfigMap(keyUrlMap);
            }
        } catch (Exception e) {
            // If the asset cannot be opened or read, the online config is requested instead, so
            // Config is filled only when the service replies.
            e.printStackTrace();
            updateConfig(context);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	private static Map<String, String> jsonToMap(String json) {
		Map<String, String> keyUrlMap = null;
		JSONObject jsonObj = null;
		// Returns null for null, empty or unparsable JSON. Otherwise every top-level key becomes
		// an entry holding optString's text for that key, so numbers and nested objects are kept
		// as strings.
		if (json != null && !json.equals("")) {
			try {
				jsonObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObj != null) {
				keyUrlMap = new HashMap<String, String>();
				Iterator<String> iter = jsonObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = null;
					if (key != null) {
						value = jsonObj.optString(key);
					}
					if (key != null && value != null) {
						keyUrlMap.put(key, value);
					}
				}
			}
		}
		
		return keyUrlMap;
	}
	
	private static void updateConfig(Context context) {
        MFConfigService configService = MFConfigService.getInstance();
        // Only onReceived acts, replacing Config's URL map with the received entries; failures and
        // change notices are ignored.
        configService.updateConfig(context, new MFConfigListener() {
            
				@Override
				public void onReceived(Context context, Map<String, String> receiveMap) {
					Config.setUrlConfigMap(receiveMap);
				}

				@Override
				public void onFailed(Context context) {
				}

				@Override
				public void onChanged(Context context, Map<String, String> changedMap) {
				}
        	});
        
    }

}
