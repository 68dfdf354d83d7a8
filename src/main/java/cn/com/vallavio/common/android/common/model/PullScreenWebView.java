package cn.com.vallavio.common.android.common.model;

import android.app.Activity;
import android.os.Bundle;

import cn.com.vallavio.common.android.common.utils.IntentUtils;

import java.io.Serializable;

/**
 *控制广告文章全屏显示
 *
 */
public class PullScreenWebView {
	public static final String PULL_SCREEN = "browser=fullscreen";
	public static final String ORIENTATION = "orient";
	/**
	 * activity : 调用该控制类的Activity
	 * c : 跳转界面
	 */
	public static void startFullscreenWebView(Activity activity,Class<?> c,String url){
		// A null or empty URL opens nothing.
		if(null == url || "".equals(url)){
			return;
		}
		PullScreenParam param = new PullScreenParam();
	    param.parseParam(url);
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("adParam", param);
	    IntentUtils.startActivity(activity, c, bundle);
	}
	public static class PullScreenParam implements Serializable{
		private static final long serialVersionUID = 1L;
		private int orient = 0;
		private String url;
	    public void parseParam(String url){
	    	setAdUrl(url);
			// Example: "a?orient=1&x=2" gives orient 1, and without "orient=" it stays 0. If there
			// is no '?', indexOf returns -1 and the whole URL is split. If several matches occur,
			// the last one wins. A "#fragment" after the value is not part of it, and an empty or
			// non-numeric value leaves orient as it is.
			if(url.indexOf(ORIENTATION+"=") > -1){
				String[] array = url.substring(url.indexOf("?")+1, url.length()).split("&");
				for(int i=0;i<array.length;i++){
					String p = array[i];
					if(p.contains(ORIENTATION+"=")){
						String or = p.substring(p.indexOf("=")+1, p.length()).split("#", -1)[0];
						try {
							setOrient(Integer.valueOf(or));
						} catch (NumberFormatException e) {
							// not a number: orient keeps its value
						}
					}
				}
			}
		}
		public String getAdUrl(){
			return url;
		}
		public void setAdUrl(String url){
			this.url = url;
		}
		public int getOrient(){
			return orient;
		}
		public void setOrient(int orient){
			this.orient = orient;
		}
	}
}
