/*
 * Shows a procedure's steps in a web view and keeps the top banner in step with the page. When a
 * detail extra is given, the first step URL is built from it; each later step URL caught by the
 * web client also goes through toStepPage. toStepPage pushes the step label, the right-button
 * label and the page metadata onto three lists. When a page finishes loading, the JSON metadata
 * embedded in it decides whether the right button reads 纠错 or 补充, and tapping the button opens the
 * matching activity. The web view's back key pops the three lists to restore the previous step,
 * and isBackKey stops the reloaded page from overwriting what was restored.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;
import cn.com.vallavio.common.android.common.model.ProcedureDetailUrl;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ParseUrlUtil;
import cn.com.vallavio.common.android.common.utils.PolicyUtils;
import cn.com.vallavio.common.android.common.utils.TopBannerUtil;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.policy.correction.PolicyCorrectionActivity;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import com.velrelin.android.basic.Mofang;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职能: 步骤页详情
 * 
 */
public class ProcedureDetailActivity extends BaseMultiImgActivity implements
		View.OnClickListener {

	private PcGroupWebView webView;
	private PcGroupWebViewLayout webViewLayout;
	private Intent intent;
	private Bundle bundle;
	private RelativeLayout detail_head;
	private ProcedureDetail detail;
	private TextView rigtText;
	private TextView centText;
	private String title;
	private View leftLayout;
	private View rightLayout;
	/**
	 * JSON metadata text cut from the current page; sent to the correction screen and pushed onto
	 * insertStrs before each new step.
	 */
	private String insertStr;
	/**
	 * Step number parsed by setTopCentText; it is only stored here.
	 */
	private int currentNum;
	/**
	 * Set by the back-key handler so the next onPageFinished keeps the restored button label and
	 * metadata instead of parsing the page again.
	 */
	private boolean isBackKey = false;
	/**
	 * Stack of earlier insertStr values, one pushed per forward step and popped per web back step.
	 */
	private List<String> insertStrs;
	private String address;
	/**
	 * Stack of right-button labels in force when each step was left, popped on web back.
	 */
	private List<String> names;
	/**
	 * Stack of centre-title step labels, one per step shown; the top entry is the current step.
	 */
	private List<String> urlList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedeure_detail_activity);
		this.initView();
	}

	private void initView() {
		this.intent = this.getIntent();
		this.bundle = intent.getExtras();
		this.detail_head = (RelativeLayout) this
				.findViewById(R.id.procedeure_detail_head);
		TopBannerUtil.setCentre(this.detail_head);
		this.setTopCenterText();
		// initWebView runs before seTopRightLayout, so rigtText is still null for the first step
		// and setTopCentText skips pushing a label for it.
		this.initWebView();
		this.setTopLeftLayout();
		this.seTopRightLayout();
	}

	/**
	 * 填充标题中的中间文字
	 */
	private void setTopCenterText() {
		this.title = this.bundle.getString("title");
		this.centText = (TextView) this
				.findViewById(R.id.app_top_banner_centre_text);
		if (this.title != null && !this.title.equals("")) {
			this.centText.setText(title);
		}
	}

	private void setTopLeftLayout() {
		this.leftLayout = this.findViewById(R.id.app_top_banner_left_layout);
		this.leftLayout.setOnClickListener(this);
	}

	private void seTopRightLayout() {
		this.rightLayout = this.findViewById(R.id.app_top_banner_right_layout);
		this.rightLayout.setOnClickListener(this);
		this.rigtText = (TextView) this.rightLayout
				.findViewById(R.id.app_top_banner_right_text);
		this.rigtText.setText("纠错");
	}

	private void initWebView() {
		detail = (ProcedureDetail) this.bundle.get("detail");
		webViewLayout = (PcGroupWebViewLayout) this
				.findViewById(R.id.procedeure_detail_webview);
		webView = this.webViewLayout.getWebView();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnKeyListener(onKeyListener);
		// With a detail extra the step URL is built from its id, count, num and areaId and the
		// custom client is installed. Otherwise paramUrl is loaded as given and no custom client
		// is set.
		if (this.detail != null) {
			final String url = Interface.PROCESSITEM + "processId="
					+ detail.getId() + "&count=" + detail.getCount() + "&num="
					+ detail.getNum() + "&areaId=" + detail.getAreaId();
			toStepPage(url);
			webView.setPcGroupWebClient(new MyWebViewClient());
			webView.loadUrl(url);
		} else {
			String param = (String) bundle.get("paramUrl");
			webView.loadUrl(param);
		}
		address = bundle.getString("address");
		// address is read after the URL is loaded; detail is cleared even though toStepPage has
		// just reassigned it.
		detail = null;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.leftLayout)) {
			this.onBackPressed();
		}
		if (v.equals(this.rightLayout)) {
			// The button's own label selects the action; onPageFinished and the back key are what
			// change that label.
			if (rigtText.getText().toString().equals("纠错")) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "有奖纠错");
				if (insertStr != null && !insertStr.equals("")) {
					bundle.putString("insertStr", insertStr);
				}
				if (insertStrs != null) {
					for (int i = 0; i < insertStrs.size(); i++) {
						Log.i("msg", "传递:" + i + "==" + insertStrs.get(i));
					}
				}
				IntentUtils
						.startActivity(this, PolicyCorrectionActivity.class,
								bundle);

			} else if (rigtText.getText().toString().equals("补充")) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "我来补充");
				if (address != null) {
					bundle.putString("address", address);
				}
				IntentUtils.startActivity(this, SupplementActivity.class,
						bundle);
			}
		}
	}

	private class MyWebViewClient extends PcGroupWebView.PcGroupWebClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("msg", "页面传递url+:" + URLDecoder.decode(url));
			// The first matching marker wins, so a URL containing several of these markers goes to
			// the earliest branch; all of these branches consume the URL by returning true.
			if (url.contains("baby-webview/")) {
				toBabyWebView(url);
			} else if (url.contains("baby-tel/")) {
				toBabyTel(url);
			} else if (url.contains("baby-map/")) {
				toBabyMap(url);
			} else if (url.contains("baby-search-unit/")) {
				CountUtils.incCounterAsyn(Config.POLICY_SPOUSE);
				Bundle bundle = new Bundle();
				bundle.putString("title", "查询办证单位");
				IntentUtils.startActivity(ProcedureDetailActivity.this,
						QueryUnitActivity.class, bundle);
			} else {
				// Step URLs record their banner state before dispatch, and dispatchByUrl's result
				// decides whether the web view loads the URL itself.
				if (url.startsWith(Interface.PROCESSITEM)) {
					toStepPage(url);
				}
				return URIUtils
						.dispatchByUrl(ProcedureDetailActivity.this, view, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setProgressBarVisible(false);

			try {
				if (!isBackKey) {
					String html = webView.getContent();
					int end = "_HTML_META_END_@*/".length();
					// If the content is empty, insertStr keeps the previous page's value and that
					// value is parsed instead.
					if (html != null && !html.equals("")) {
						insertStr = html.substring(
								html.indexOf("/*@_HTML_META_START_"),
								html.lastIndexOf("_HTML_META_END_@*/") + end);
						insertStr = insertStr.replace("/*@_HTML_META_START_",
								"");
						insertStr = insertStr.replace("_HTML_META_END_@*/", "");
					}

					Log.i("msg", "这里也在掉用");
					JSONObject object = new JSONObject(insertStr);
					JSONArray array = object.optJSONArray("units");
					if (array != null) {
						if (array.length() <= 0) {
							rigtText.setText("补充");
						} else if (array.length() > 0) {
							rigtText.setText("纠错");
						}
					}
				}
				// The flag is reset after every finished load, so it only suppresses parsing for
				// the single page reached by going back.
				isBackKey = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 填充所有步骤页
	 * 
	 * @param url
	 */
	private void toStepPage(String url) {
		webView.loadcomplexUrl(url);
		PolicyService service = new PolicyService();
		detail = service.paserProdureDetailUrl(url);
		Log.i("msg", "+对象+" + detail);
		// Called for its side effect only; the returned content is not used here.
		webView.getContent();
		this.currentNum = this.setTopCentText(url);
		/**
		 * 统计
		 */
		CountUtils.incCounterAsyn(Config.POLICY_ACCREDITATION);
	}

	/**
	 * 中间文字处理
	 */
	private int setTopCentText(String url) {
		Bundle urlBundle;
		// The URL must contain '?', or urlParts[1] throws.
		String[] urlParts = url.split("\\?");
		// ParseUrlUtil turns the query into a Bundle, which setTopStep maps to a step label and
		// number.
		urlBundle = ParseUrlUtil.decodeUrl(urlParts[1]);
		PolicyService service = new PolicyService();

		ProcedureDetailUrl urls = service.setTopStep(urlBundle);
		String numStr = urls.getNumStr();
		if (numStr != null && urlBundle != null && centText != null) {
			centText.setText(urls.getNumStr());
			if (urlList == null) {
				urlList = new ArrayList<String>();

			}
			urlList.add(numStr);
		}

		// The label pushed here belongs to the page being left, because the new page's
		// onPageFinished has not run yet.
		if (rigtText != null && rigtText.getText().toString() != null) {
			if (names == null) {
				names = new ArrayList<String>();
			}
			names.add(rigtText.getText().toString());
			for (int i = 0; i < names.size(); i++) {
				Log.i("msg", "名字:" + names.get(i));
			}
		}
		if (insertStrs == null) {
			insertStrs = new ArrayList<String>();
		}
		// The same holds for insertStr: the old page's metadata is saved before the new page
		// replaces it.
		if (insertStr != null) {
			insertStrs.add(insertStr);
		}

		// Throws NumberFormatException if the number from setTopStep is null or not an integer.
		return Integer.parseInt(urls.getNum());
	}

	/**
	 * 跳转到地图
	 */
	private void toBabyMap(String url) {
		Bundle bundle = new Bundle();
		Bundle mapBundle = ParseUrlUtil.decodeUrl(url);
		if (mapBundle != null) {
			String address = mapBundle.getString("address");
			String title = mapBundle
					.getString(" pcbabybrowser://baby-map/?title".trim());
			bundle.putString("address", address);
			bundle.putString("name", title);
		}
		IntentUtils.startActivity(ProcedureDetailActivity.this,
				PolicyMapActivity.class, bundle);
	}

	/**
	 * 返回按键监听
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only handled while the web view has history; otherwise false lets the activity's own
			// back handling run.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				// 跳转到上一个返回
				webView.goBack();
				if (urlList != null && !urlList.isEmpty()) {
					// 返回后处理结果
					int listIndex = urlList.size() - 1;
					// 从list中删除最大索引
					urlList.remove(listIndex);
					// The centre text is restored only if an earlier step label remains after the
					// pop; popping the last one leaves the text unchanged.
					if (listIndex >= 1) {
						centText.setText(urlList.get(listIndex - 1));
					}
				}
				int nameIndex;
				if (names != null && !names.isEmpty()) {
					nameIndex = names.size() - 1;
					if (nameIndex >= 0) {
						isBackKey = true;
						rigtText.setText(names.get(nameIndex));
					}
					// Pop order mirrors the pushes in setTopCentText, so each list loses the entry
					// for the step just left.
					names.remove(nameIndex);

				}
				// 用来处理按下返回键时副标题的底下判断
				if (insertStrs != null && !insertStrs.isEmpty()) {
					int insertStrIndex = insertStrs.size() - 1;
					if (insertStrIndex >= 0) {
						isBackKey = true;
						insertStr = insertStrs.get(insertStrIndex);
					}
					insertStrs.remove(insertStrIndex);
				}

				// Consuming the event stops the key from also reaching onBackPressed and closing
				// the activity.
				return true;
			}
			return false;
		}
	};

	@Override
	public void onBackPressed() {

		// 用来处理点击返回关闭activity时的标志位
		// The result code 4 is set before the base back handling finishes the activity.
		this.setResult(PolicyUtils.RESULT_PROCEDURE_DETAIL);
		super.onBackPressed();
	}

	/**
	 * 拨打电话
	 */
	private void toBabyTel(String url) {
		// lastIndexOf takes a plain string, not a regex, so it looks for a backslash followed by
		// '?'. When that is absent it returns -1 and the substring starts at 0, keeping the whole
		// URL.
		String tel = url.substring(url.lastIndexOf("\\?") + 1, url.length());
		if (tel != null && !tel.equals("")) {
			// The number is the text after the first '=' up to any next '='; for
			// ...baby-tel/?tel=12345 this gives 12345. A URL with no '=' throws
			// ArrayIndexOutOfBoundsException.
			tel = tel.split("\\=")[1];
			tel = tel.replace("%", "");
			PolicyService ps = new PolicyService(ProcedureDetailActivity.this);
			ps.phone(tel);
		}
	}

	/**
	 * 打开文件页
	 */
	private void toBabyWebView(String url) {
		Bundle qualifictionBundle = ParseUrlUtil.decodeUrl(url);
		// The file URL is the value of the first query pair. The split limit of 2 keeps any
		// further '=' inside it, so ?url=a=b&title=t yields a=b.
		String path = url.substring(url.indexOf("?") + 1, url.length());
		String[] keyValue = path.split("&")[0].split("\\=", 2);
		path = keyValue[1];
		Bundle bundle = new Bundle();
		bundle.putString("fileUrl", path);
		if (qualifictionBundle != null) {
			bundle.putString("title", qualifictionBundle.getString("title"));
		}
		IntentUtils.startSameActivity(ProcedureDetailActivity.this,
				PolicyFileActivity.class, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mofang resume and pause calls are paired in the lifecycle for this activity.
		Mofang.onResume(this, "步骤详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
