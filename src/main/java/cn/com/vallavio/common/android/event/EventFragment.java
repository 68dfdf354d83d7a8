package cn.com.vallavio.common.android.event;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ParseUrlUtil;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.main.TopBannerFragment;

import com.velrelin.android.basic.Mofang;

/**
 * 
 * @description 首页活动界面（使用webView加载）
 */
public class EventFragment extends TopBannerFragment{

	private PcGroupWebView webView;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.event_fragment, null);
		// 初始化Banner
		initTopBannerLayout(view, "活动");
		initView (view);
		
		return view;
	}
	
	private void initView (View view) {
		PcGroupWebViewLayout layout = (PcGroupWebViewLayout) view.findViewById (R.id.event_list_webview_layout);
		if (layout != null) {
			webView = layout.getWebView();
			if (webView != null) {
				webView.setPcGroupWebClient(webClient);
				
				Log.d("eventlog", "活动主页面 url = " + Interface.EVENT_MAIN + "?");
				webView.loadcomplexUrl(Interface.EVENT_MAIN + "?");
			}
		}
	}
	
	/**
	 * @description 跳转到活动内容页
	 * @param url : 对应的url
	 */
	private void toEventContentActivity (String url) {
		if (url != null) {
			// Stripping the prefix leaves only the query part for ParseUrlUtil.decodeUrl; its
			// "url" entry is then copied under "push_url", the key EventContentActivity reads.
			url = url.replace("pcbabybrowser://baby-webview/?", "");
			Bundle bundle = ParseUrlUtil.decodeUrl(url);
			String transferUrl = bundle.getString("url");
			bundle.putString("push_url", transferUrl);
			IntentUtils.startActivity(getActivity(), EventContentActivity.class, bundle);
		}
	}
	
	private PcGroupWebView.PcGroupWebClient webClient = new PcGroupWebView.PcGroupWebClient () {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isSuccess;
			// Returning true consumes the link, so the web view itself never loads the
			// custom-scheme URL.
			if (url.startsWith("pcbabybrowser://baby-webview/?")) {
				toEventContentActivity(url);
				isSuccess = true;
			} else {
				isSuccess = URIUtils.dispatchByUrl(getActivity(), webView, url);
			}
			return isSuccess;
		}
	};
	
	@Override
	public void onResume () {
		super.onResume();
		Mofang.onResume(getActivity(), "活动");
		// Runs on every resume, so each return to this screen is counted again.
		CountUtils.incCounterAsyn(Config.LEFT_EVENT);
	}
	
	@Override
	public void onPause () {
		super.onPause();
		Mofang.onPause(getActivity());
	}
}
