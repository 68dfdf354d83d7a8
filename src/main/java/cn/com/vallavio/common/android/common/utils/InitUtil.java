/*
 * Startup helpers that fill shared static state. initService starts the alarm, push and update
 * services. initPreloadConfig registers URLs in maps, and startPreload downloads them ten seconds
 * later. initLocation and initEnvLocation copy an IP lookup or the stored location into Env
 * fields, while the remaining methods unpack bundled data, fetch updates or set Env flags.
 * initPreloadConfig must run before the delayed preload fires, and initInformationIsFirst must run
 * before notificationPolicy, which reads Env.isInfoFirst. startPreload and upDataPedia post
 * through a no-argument Handler, so they need a thread with a Looper.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.jpush.JPushService;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.main.NavigationService;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;
import cn.jpush.android.api.JPushInterface;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.MofangAlarm;
import com.velrelin.android.basic.update.MFUpdateService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitUtil {
	
	public static void initService(Activity activity) {
		//启动mofang
		MofangAlarm.startMofangAlarm(activity);
		//启动极光
		if(Env.isFirstIn) {
			initJPush(activity);
		} else {
			resumeJPush(activity);
		}
		//安装来源不在过滤市场列表中时，自动更新
		List<String> list = Config.filtMarkets;
		if(list != null && !list.isEmpty()) {
			if(!list.contains(Env.INSTALLATION_SOURCE)) {
				startAutoUpdate(activity);
			}
		} else if(list == null || list.isEmpty()){
			startAutoUpdate(activity);
		}
		
	}
	private static void initJPush(Activity activity) {

		if(activity != null) {
			// 初始化极光
			JPushInterface.init(activity);
			String devId = Mofang.getDevId(activity);
			// The push alias is the device id returned by Mofang.getDevId.
			JPushInterface.setAlias(activity,devId,null);
			JPushService.setAliasAndTags(activity);
		}
	}
	private static void resumeJPush(Activity activity) {
		if(activity != null) {
			// On each later launch, the saved push preference decides whether push is resumed or
			// stopped.
			boolean pushStatus = PushStatusUtil.getPushStatus(activity);
			if(pushStatus) {
				JPushInterface.resumePush(activity);
			} else {
				JPushInterface.stopPush(activity);
			}
			JPushService.setAliasAndTags(activity);
		}
	}
	
	private static void startAutoUpdate(Activity activity) {
		
		MFUpdateService.autoUpdate(activity, R.string.app_name, R.drawable.app_icon);
	}

	/**
	 * Maps a download URL to the internal file name its reply is saved under. Entries stay between
	 * calls, and registering a URL again replaces its file name.
	 */
	public static HashMap<String, String> maps = new HashMap<String,String>();
	/**
	 * @Description: 登记需要预加载的资源(左侧导航栏、频道列表，每周一次区域ID)
	 * @param context
	 */
	public static void initPreloadConfig(Context context){
		if(maps == null) {
			maps = new HashMap<String,String>();
		}
		if(maps != null) {
			maps.put(Interface.APP_LEFT_MENU, "left_menu.config");
			maps.put(Interface.INFO_CHANNELS, "channel.config");

			// First launch only records the time, so area ids are first refreshed at least seven
			// days later.
			if(Env.isFirstIn) {
				PreferencesUtils.setPreferences(context, "updata-addr", "last-time", System.currentTimeMillis());
			} else {
				long currentTime = System.currentTimeMillis();
				// 604800000 ms is 7 × 24 × 3600 × 1000, or seven days. With no stored time, the
				// default 0 makes the gap far larger, which schedules the refresh.
				long lastTime = PreferencesUtils.getPreference(context, "updata-addr","last-time", 0L);
				// 距上次更新超过7天
				if(currentTime - lastTime > 604800000L) {
					PreferencesUtils.setPreferences(context, "updata-addr", "last-time", System.currentTimeMillis());
					maps.put(Interface.ADDRESS_FIRST, "areaids.config");
				}
			}

		}
	}
	private static final long DELAY_TIME = 10*1000L;
	
	public static void startPreload(final Context context){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// maps is read when the task fires, so entries added during the ten-second delay
				// are downloaded too.
				if(context != null && maps != null) {
					Set<?> entries = maps.entrySet();
					Iterator<?> iterator = entries.iterator();
					while(iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
						String key = entry.getKey();
						String value = entry.getValue();
						InternalConfigUtil.loadDataSaveToLocal(context, key, value);
					}
				}
			}
		}, DELAY_TIME);
	}
	
	
	/**
	 * 
	* @Description: ip定位获取地区信息
	 */
	public static void initLocation(final Context context) {
		if(context != null) {
			IPLocationUtil.getIpLocation(context,IPLocationUtil.LOCATION_REGION,new IPLocationUtil.IPLocationListener() {
				@Override
				public void successed(LocationMsg result) {
					// A stored location keeps its own region, address and census fields; only ip,
					// province, city and regionNames are overwritten by the lookup.
					LocationMsg locationMsg = LocationUtil.getLocationMsg(context);
					if(locationMsg == null) {
						locationMsg = result;
					} else {
						locationMsg.setLocationIp(result.getLocationIp()).setLocationProvince(result.getLocationProvince())
						.setLocationCity(result.getLocationCity()).setLocationRegionNames(result.getLocationRegionNames());
					}
					LocationUtil.setLocationMsg(context, locationMsg);
					initEnvLocation(locationMsg,context,true);
				}
				
				@Override
				public void failured() {
					// On failure, initEnvLocation falls back to the stored location.
					initEnvLocation(null,context,false);
				}
			});
		}
	}
	
	public static void initEnvLocation(LocationMsg locationMsg,Context context,boolean isNetworkSuccessed) {
		// With neither a result nor a stored location, Env is left unchanged.
		if(locationMsg == null) {
			locationMsg = LocationUtil.getLocationMsg(context);
		}
		if(locationMsg != null) {
			Env.CENSUS_ADDR = locationMsg.getCensusAddr();
			Env.CENSUS_CITY= locationMsg.getCensusCity();
			Env.CENSUS_ID_PRO = locationMsg.getCensusProAreaId();
			Env.CENSUS_ID_CITY = locationMsg.getCensusCityAreaId();
			Env.CENSUS_ID_REGION = locationMsg.getCensusRegionAreaId();
			Env.CENSUS_ID_STREET = locationMsg.getCensusStreetAreaId();
			Env.CENSUS_ID_COMMITTEE = locationMsg.getCensusCommitteesAreaId();
			
			Env.LOCATION_CITY = locationMsg.getLocationCity();
			// An empty city is replaced by a fixed display label.
			if(TextUtils.isEmpty(Env.LOCATION_CITY)) {
				Env.LOCATION_CITY = "太平洋网友";
			}
			
			LocationUtil.initCensusLastId(context);
		}
		
	}
	
	/**
	 * 
	* @Description: 从assets里初始化区域数据
	 */
	public static void initAreaIds(Context context) {
		if(context != null ) {
			// initAreaIds and initPedia each pass ZipUtil a bundled zip asset name and the config
			// file name that the preload and the pedia update also write.
			ZipUtil.initAreadIds(context, "areaids.zip", "areaids.config");
		}
	}
	
	/**
	 * 
	* @Description: 从assets里初始化百科数据
	 */
	public static void initPedia(Context context) {
		if(context != null ) {
			ZipUtil.initAreadIds(context, "pedia_list.zip", "pedia_list.config");
		}
	}
	
	/**
	 * 
	* @Description: 百科请求升级接口
	 */
	public static void upDataPedia(final Context context) {
		// Skipped on first launch. Otherwise the request goes out ten seconds later, and only if
		// Env.CENSUS_ID_LAST is set by then.
		if(!Env.isFirstIn) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(Env.CENSUS_ID_LAST != null) {
						AsyncDownloadUtils.getJson( context, Interface.PEDIA_UPDATA ,new CacheParams(1, true), new AsyncDownloadUtils.JsonHttpHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								Log.d("devtag", "" + response);
								if(response != null) {
									JSONObject object = response.optJSONObject("RESPONSE_INFO");
									if(object != null) {
										JSONArray pediaLists = object.optJSONArray("wikiSortList");
										// The whole response overwrites pedia_list.config only
										// when RESPONSE_INFO.wikiSortList has entries, so an empty
										// or malformed reply, or a failed request, keeps the
										// existing file.
										if(pediaLists != null && pediaLists.length() > 0) {
											try {
												InternalConfigUtil.saveJsonObjectToLocal(context, response, "pedia_list.config");
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}

							@Override
							public void onFailure(Context context, Throwable throwable, String errorResponse) {
							}
						});
					}
				}
			}, DELAY_TIME);
		}
		
	}
	
	/**
	 * 
	* @Description: 根据左侧导航第一项判断首页是胎儿信息还是政策
	 */
	public static void initInformationIsFirst(Context context) {
		List<NavigationService.NavigationMenu> leftMenu = NavigationService.getLeftMenu(context);
		if (leftMenu != null && !leftMenu.isEmpty()) {
			NavigationService.NavigationMenu item = leftMenu.get(0);
			if(item != null ) {
				String url = item.getView();
				if(url != null ) {
					// Neither flag is reset here, so a first menu item matching neither URL keeps
					// the earlier values.
					if("baby-information/".equals(url)) {
						Env.isInfoFirst = true;
					} else if("baby-policy/".equals(url)) {
						Env.isClickPolicy = true;
					}
				}
			}
		}
	}
	
	/**
	 * 
	* @Description: 获取当前城市的新政策提醒
	 */
	public static void notificationPolicy(Context context) {
		if(context != null) {
			String areaId = LocationUtil.getCensusCityAreaId(context);
			Log.i("devtag", "Env.isInfoFirst = " + Env.isInfoFirst + "   areaId = " + areaId);
			// Runs only when the information page comes first and a city area id is stored; the id
			// is appended to the POLICY_ISIMP URL.
			if(Env.isInfoFirst && !TextUtils.isEmpty(areaId)) {
				AsyncDownloadUtils.getJson(context ,new StringBuffer(Interface.POLICY_ISIMP).append(areaId).toString() ,
						new CacheParams(1, true),new AsyncDownloadUtils.JsonHttpHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						if(response != null) {
							String text = response.optString("text");
							// An empty text keeps the previous Env.isImpPolicy.
							if(!TextUtils.isEmpty(text)) {
								Env.isImpPolicy = text;
							}
						}
					}
					
					@Override
					public void onFailure(Context context, Throwable throwable, String errorResponse) {
					}
				});
			}
		}
	}
}
