/*
 * Helpers for the policy screens. They build sample lists from random values, parse JSON responses
 * into model objects (recommendations, hot forum topics, query results), read step parameters out
 * of procedure URLs, and turn a step number into Chinese numerals. They also show a phone-call
 * dialog, a reusable toast-style dialog and confirm/cancel dialogs. phone, getTestData and
 * closeDialog use the Activity passed to the constructor, while showToastDialog and simpleDialog
 * use the Activity passed as an argument. showToastDialog and closeDialog share the dialog field,
 * so one Dialog is created once and then reused and dismissed across calls.
 */
package cn.com.vallavio.common.android.policy.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.model.HotBbs;
import cn.com.vallavio.common.android.common.model.PolicyArticle;
import cn.com.vallavio.common.android.common.model.PolicyCity;
import cn.com.vallavio.common.android.common.model.PolicyDistrict;
import cn.com.vallavio.common.android.common.model.PolicyImp;
import cn.com.vallavio.common.android.common.model.PolicyQureyResult;
import cn.com.vallavio.common.android.common.model.PolicyStreet;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;
import cn.com.vallavio.common.android.common.model.ProcedureDetailUrl;
import cn.com.vallavio.common.android.common.model.Recommend;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.policy.PolicyAnnouncementActivity;
import cn.com.vallavio.common.android.policy.PolicyFragment;
import cn.com.vallavio.common.android.policy.PolicyHotActivity;
import cn.com.vallavio.common.android.policy.PolicyRecommendActivity;
import cn.com.vallavio.common.android.policy.listener.MyMethod;
import cn.com.vallavio.common.android.policy.testmodle.DistrictTestBean;
import cn.com.vallavio.common.android.policy.testmodle.PolicyNoImpBean;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PolicyService {
	private static PolicyService ps;
	private PolicyFragment policyFragment;
	private Map<String, String> map;
	// 临时展示数据
	private String[] citys;
	/**
	 * Read by getPolicyCitys at the same index as citys; each map is keyed by that city's name and
	 * gives its address (citysTel gives its phone number).
	 */
	private List<Map<String, String>> citysAddress;
	private List<Map<String, String>> citysTel;
	private String[] cityAddresses;
	private String[] citysTels;

	/**
	 * Replaced with a new object on every getTestData call.
	 */
	private CacheParams cacheParams;
	/**
	 * While false, getTestData's success handler also parses the "topData" array. The handler
	 * never changes it, so only setGainTopDta can turn that parsing off.
	 */
	private boolean isGainTopDta = false;

	/**
	 * Used by phone, getTestData and closeDialog; it stays null when the no-argument constructor
	 * is used.
	 */
	private Activity activity;
	/**
	 * Created lazily by the first showToastDialog call and kept afterwards, so later calls swap
	 * its content instead of building a new Dialog.
	 */
	private Dialog dialog;

	/**
	 * Leaves activity null; closeDialog then dismisses without checking whether an activity is
	 * finishing.
	 */
	public PolicyService() {

	}

	public PolicyService(Activity activity) {
		this.activity = activity;
	}

	public boolean isGainTopDta() {
		return isGainTopDta;
	}

	public void setGainTopDta(boolean isGainTopDta) {
		this.isGainTopDta = isGainTopDta;
	}

	public void setPolicyFragment(PolicyFragment policyFragment) {
		this.policyFragment = policyFragment;
	}

	/**
	 * 临时获取政策的测试数据集
	 */
	public List<PolicyNoImpBean> getPolicyNoImpBeans() {
		// Builds 100 entries titled "标题0" to "标题99" with one fixed date and a random value from 0
		// to 99. The Random is unseeded, so those values differ on every call.
		List<PolicyNoImpBean> noImpBeans = new ArrayList<PolicyNoImpBean>();
		PolicyNoImpBean bean;
		Random rd = new Random();
		for (int i = 0; i < 100; i++) {
			bean = new PolicyNoImpBean("标题" + i, "2013-12-18", rd.nextInt(100));
			noImpBeans.add(bean);
		}
		return noImpBeans;
	}

	public List<Object> getPolicyCitys() {
		// Seed 1 makes the picks repeat identically on every call, so the 20 cities always come
		// out in the same order.
		Random rd = new Random(1);
		List<Object> policyCities = new ArrayList<Object>();
		PolicyCity city;
		for (int i = 0; i < 20;) {
			// Picks index 0 or 1 into citys, citysAddress and citysTel, so each of them must hold
			// at least two entries. The last constructor argument is also 0 or 1.
			int nextInt = rd.nextInt(2);
			city = new PolicyCity(i, citys[nextInt],
					citysAddress.get(nextInt).get(citys[nextInt]), citysTel.get(
							nextInt).get(citys[nextInt]), rd.nextInt(2));
			policyCities.add(city);
			i++;
		}
		return policyCities;
	}

	public List<PolicyDistrict> getPolicyDistricts() {

		return null;
	}

	public List<PolicyStreet> getPolicyStreets() {

		return null;
	}

	public List<DistrictTestBean> getTestData(final int pageNo) {
		// Both lists are captured by the download callback. datas is returned at once, and the
		// handler appends to that same list object when the response arrives; topDatas is filled
		// only inside the handler.
		final List<DistrictTestBean> topDatas = new ArrayList<DistrictTestBean>();
		final List<DistrictTestBean> datas = new ArrayList<DistrictTestBean>();
		if (datas.size() > 0) {
			datas.clear();
		}
		final String url = "http://mrobot.portal.example/v2/cms/channels/1?v=4.0.0";
		Log.i("msg", "=========");
		cacheParams = new CacheParams(1, false);

		// The page number and a fixed page size of 20 are appended after the existing query; for
		// example, pageNo 2 adds "&pageNo=2&pageSize=20". The request uses the application
		// context.
		AsyncDownloadUtils.getJson(activity.getApplicationContext(), url
				+ "&pageNo=" + pageNo + "&pageSize=" + 20, cacheParams,
				new AsyncDownloadUtils.JsonHttpHandler() {

					// Kept as a field of the handler and overwritten each time topData is parsed.
					private JSONArray topDataArray;

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						try {
							// A missing or non-array "data" throws here; the catch below absorbs
							// it, leaving datas with whatever was added so far.
							JSONArray dataArray = (JSONArray) jsonObject
									.get("data");
							for (int i = 0, j = dataArray.length(); i < j; i++) {
								JSONObject object = (JSONObject) dataArray
										.get(i);
								DistrictTestBean bean = new DistrictTestBean();
								bean.setTitle(object.optString("title"));
								bean.setImage(object.optString("image"));
								// Keeps only the text before the first space, e.g. "2013-12-18
								// 10:00:00" becomes "2013-12-18"; a missing pubDate gives "".
								bean.setPubDate(object.optString("pubDate")
										.split(" ")[0]);
								bean.setCount(object.optInt("count"));
								bean.setUrl(object.optString("url"));
								datas.add(bean);
							}
							if (!isGainTopDta) {
								Log.i("msg", "第一次进来解析topData");

								// optJSONArray returns null when "topData" is absent, and the
								// length call below then throws into the catch.
								topDataArray = jsonObject
										.optJSONArray("topData");
								for (int i = 0; i < topDataArray.length(); i++) {
									JSONObject object = (JSONObject) topDataArray
											.get(i);
									int seq = object.optInt("seq");
									DistrictTestBean bean = new DistrictTestBean();
									String title = object.optString("title");
									String image = object.optString("image");
									String pubDate = object
											.optString("pubDate").split(" ")[0];
									int count = object.optInt("count");
									String url = object.optString("url");
									String to_uri = object.optString("to-uri");
									// The seq value is appended to the title, e.g. title "A" with
									// seq 3 becomes "A====标志位:3".
									bean.setTitle(title + "====标志位:"
											+ object.optInt("seq"));
									bean.setImage(image);
									bean.setPubDate(pubDate);
									bean.setCount(count);
									bean.setUrl(url);
									bean.setTo_uri(to_uri);
									bean.setSeq(object.optInt("seq"));
									topDatas.add(bean);
								}
							}
							Log.i("msg", "下载后大小：" + datas.size());
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Context context, Throwable error,
							String content) {
						// Defers to the base handler; nothing is added to datas on failure.
						super.onFailure(context, error, content);
					}
				});
		return datas;
	}

	public static Recommend getRecommendJsonData(JSONObject response) {

		// Returns null only for a null response.
		Recommend recommend = null;
		if (response != null) {
			recommend = new Recommend();
			recommend.setPageNo(response.optInt("pageNo"))
					.setPageSize(response.optInt("pageSize"))
					.setTotal(response.optInt("total"));

			// The item list is attached only when "data" is a non-empty array, so a response
			// without items leaves the list unset.
			JSONArray dataArray = response.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				List<Recommend.RecommendItem> list = new ArrayList<Recommend.RecommendItem>();
				recommend.setList(list);
				for (int i = 0, len = dataArray.length(); i < len; i++) {
					// Array elements that are not JSON objects are skipped without failing.
					JSONObject jsonObject = dataArray.optJSONObject(i);
					if (jsonObject != null) {
						// RecommendItem is an inner class, so each item is created bound to this
						// recommend instance.
						Recommend.RecommendItem item = recommend.new RecommendItem();
						item.setId(jsonObject.optString("id"))
								.setImage(jsonObject.optString("image"))
								.setPubDate(jsonObject.optString("pubDate"))
								.setTitle(jsonObject.optString("title"))
								.setUrl(jsonObject.optString("url"));
						list.add(item);
					}
				}
			}
		}
		return recommend;
	}

	public List<PolicyImp> getPolicyImpItem() {
		// Three fixed entries in list order. Each holds an id string, a title, the number 1, a
		// page address, a one-line tagline and the Activity class to open.
		List<PolicyImp> imps = new ArrayList<PolicyImp>();
		imps.add(new PolicyImp("1", "官方公告", 1,
				"http://www.portal.example/nation/347/3473048.html",
				"猛击查看当地计生办权威的官方公告",
				PolicyAnnouncementActivity.class));
		imps.add(new PolicyImp("1", "精彩推荐", 1,
				"http://www.portal.example/nation/347/3473181.html",
				"为您提供实用贴心的二胎孕育资讯",
				PolicyRecommendActivity.class));
		imps.add(new PolicyImp("2190", "热点话题", 1,
				"http://www.portal.example/guangzhou/346/3469260.html",
				"步入二胎时代，这里是二宝妈聚集地", PolicyHotActivity.class));
		return imps;
	}

	public void phone(final String number) {
		// A local Dialog that shadows the field, so the dialog used by showToastDialog is
		// untouched.
		final Dialog dialog = new Dialog(activity);
		// The counter is bumped as soon as the dialog is built, before the user confirms or
		// cancels.
		CountUtils.incCounterAsyn(Config.POLICY_TEL);// 统计政策法规信息点击拨打电话

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 对话框视图所在
		View view = activity.getLayoutInflater().inflate(
				R.layout.policy_phone_dialog, null);
		// 设置对话框
		dialog.setContentView(view);
		// A transparent window background lets the layout's own shapes show at the bottom edge.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// 确认按钮(拨打电话)
		LinearLayout policy_phone_dialog_affirm = (LinearLayout) view
				.findViewById(R.id.policy_phone_dialog_confirm);
		TextView phone_text = (TextView) policy_phone_dialog_affirm
				.findViewById(R.id.phone_text);
		phone_text.setText(number);
		// 取消按钮
		LinearLayout policy_phone_dialog_cancel = (LinearLayout) view
				.findViewById(R.id.policy_phone_dialog_cancel);
		// 设置监听器
		policy_phone_dialog_affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials immediately rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission. The dialog is dismissed after the activity
				// starts.
				Uri uri = Uri.parse("tel:" + number);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		// 设置监听器
		policy_phone_dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 显示对话框
		dialog.show();
	}

	public PolicyQureyResult getPolicyQureyResult(JSONObject json) {
		// Returns null when parsing throws, e.g. for a null json, a missing or non-array
		// "articleList", or an element that is not an object. Missing "text", "result" or
		// "detail-text" fall back to "" or 0.
		PolicyQureyResult resultBean = null;
		try {
			String text = json.optString("text");
			int result = json.optInt("result");
			String detailText = json.optString("detail-text");
			List<PolicyArticle> artcleList = new ArrayList<PolicyArticle>();
			PolicyArticle article;
			// 循环遍历
			JSONArray articleLists = (JSONArray) json.get("articleList");
			for (int i = 0, j = articleLists.length(); i < j; i++) {
				JSONObject obj = (JSONObject) articleLists.get(i);
				int type = obj.optInt("type");
				String id = obj.optString("id");
				String uri = obj.optString("uri");
				String title = obj.optString("title");
				article = new PolicyArticle(type, title, id, uri);
				artcleList.add(article);
			}
			resultBean = new PolicyQureyResult(text, result, artcleList,
					detailText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBean;
	}

	public void queryCertificateUnit(JSONObject json) {

	}

	public ProcedureDetail paserFlowUrl(String url) {
		// Takes the text after the last '/', splits off the query, and reads the first three
		// parameters by position, ignoring their names. For "…/abc?count=5&num=2&areaId=7" it
		// yields id "abc", count "5", num "2", areaId "7". Input with no '?' or fewer than three
		// pairs makes an index lookup throw.
		String sub = url.substring(url.lastIndexOf("/") + 1,
				url.length());
		String id = sub.split("\\?")[0];
		String count = sub.split("\\?")[1].split("\\&")[0].split("\\=")[1];
		String num = sub.split("\\?")[1].split("\\&")[1].split("\\=")[1];
		String areaId = sub.split("\\?")[1].split("\\&")[2].split("\\=")[1];
		return new ProcedureDetail(id, count, num, areaId);
	}

	/*
	 * 解析 办证流程
	 */
	public ProcedureDetail paserProdureDetailUrl(String url) {
		Log.i("msg", url);
		// 解析流程详情webViewActivity传回信息
		String sub = url.split("\\?")[1];
		String id = sub.split("&")[0].split("=")[1];
		String count = sub.split("&")[1].split("=")[1];
		String num = sub.split("&")[2].split("=")[1];
		String areaId = sub.split("&")[3].split("=")[1];
		return new ProcedureDetail(id, count, num, areaId);
	}

	@SuppressLint("SimpleDateFormat")
	public static HotBbs getHotBbsJsonData(JSONObject jsonObject) {
		// Returns null only for null input. The forum and topic parts below are each optional and
		// filled only when present.
		HotBbs hot = null;
		if (jsonObject != null) {
			hot = new HotBbs();
			hot.setTotal(jsonObject.optInt("total"))
					.setPageNo(jsonObject.optInt("pageNo"))
					.setPageSize(jsonObject.optInt("pageSize"));
			{
				JSONObject jsonForum = jsonObject.optJSONObject("forum");
				if (jsonForum != null) {
					HotBbs.HotBbsForum forum = hot.new HotBbsForum();
					hot.setForum(forum);
					// All forum strings are trimmed; missing keys become "".
					forum.setBbs(jsonForum.optString("bbs").trim())
							.setForumId(jsonForum.optString("forumId").trim())
							.setName(jsonForum.optString("name").trim())
							.setParentId(jsonForum.optString("parentId").trim());
				}
			}
			{
				JSONArray array = jsonObject.optJSONArray("topicList");
				if (array != null && array.length() > 0) {
					// The list is attached only for a non-empty "topicList"; items that are not
					// objects are skipped.
					ArrayList<HotBbs.HotBbsList> list = new ArrayList<HotBbs.HotBbsList>();
					hot.setList(list);
					for (int i = 0, len = array.length(); i < len; i++) {
						JSONObject o = array.optJSONObject(i);
						if (o != null) {
							HotBbs.HotBbsList item = hot.new HotBbsList();
							// An author object is attached to every item, even when the JSON has
							// no "author"; in that case its setters are never called.
							HotBbs.HotBbsList.HotBbsListAuthor author = item.new HotBbsListAuthor();
							list.add(item);
							long time = o.optLong("createAt");
							String date = null;
							// createAt is formatted as epoch milliseconds in the device's default
							// time zone, e.g. 0 gives "1970-01-01" in UTC. A value of 0 or less,
							// or a missing value, leaves the date null.
							if (time > 0l) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								date = sdf.format(time);
							}
							item.setCreateAt(date)
									.setFlage(o.optString("flage"))
									.setLastPoster(
											o.optString("lastPoster").trim())
									.setReplyCount(o.optInt("replyCount"))
									.setTitle(o.optString("title").trim())
									.setTopicId(o.optString("topicId").trim())
									.setUri(o.optString("uri").trim())
									.setView(o.optString("view").trim())
									.setAuthor(author);
							JSONObject authorObject = o
									.optJSONObject("author");
							if (authorObject != null) {
								author.setName(
										authorObject.optString("name").trim())
										.setNickname(
												authorObject.optString(
														"nickname").trim())
										.setUserId(
												authorObject
														.optString("userId")
														.trim());

							}
						}
					}
				}
			}
		}
		return hot;
	}

	public static void setViewRotateAnimation(View v, float fromDegrees,
			float toDegrees) {
		if (v != null) {
			// The pivot is the view's current centre in pixels. Before layout the width and height
			// are 0, so the pivot falls at the top-left corner.
			RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
					v.getWidth() / 2, v.getHeight() / 2);
			// Keeps the view at toDegrees after the 300 ms animation instead of snapping back.
			anim.setFillAfter(true);
			anim.setDuration(300l);
			v.startAnimation(anim);
		}
	}

	public ProcedureDetailUrl setTopStep(Bundle bundle) {
		String numStr;
		// The bundle must hold "num" and "count" as strings; a missing num makes the equals call
		// throw.
		String num = bundle.getString("num");
		String count = bundle.getString("count");
		/** 设置 步骤 文字说明 *********/
		if (num.equals(count)) {
			numStr = "最后一步";
		} else {
			numStr = "第" + transfrom(num) + "步";
		}
		return new ProcedureDetailUrl(numStr, num);
	}

	/**
	 * 将数字字符串转换成中文小写
	 * 
	 * @param x
	 *            数字字符串
	 * @return 中文小写
	 */

	public String transfrom(String x) {
		String[] unms = new String[] { "零", "一", "二", "三", "四", "五", "六",
				"七", "八", "九" };
		String[] digits = new String[] { "", "十", "百", "千" };
		String[] units = new String[] { "", "万", "亿", "万亿" };
		int fm = 0;
		// Strips leading zeros, so "0012" is read as "12". An all-zero or empty input leaves
		// nothing and returns "".
		while (fm < x.length()) {
			if (x.charAt(fm) != '0') {
				break;
			}
			fm++;
		}
		String s = x.substring(fm);
		String result = "";
		int p = 0;
		// Splits the digits into groups of four from the right; the first group takes the m
		// leftover digits. For "10005", m is 1 and k is 2, giving groups "1" and "0005". At most
		// four groups (16 digits) fit the units table.
		int m = s.length() % 4;
		int k = m > 0 ? s.length() / 4 + 1 : s.length() / 4;
		for (int i = k; i > 0; i--) {
			int len = 4;
			if (i == k && m != 0)
				len = m;
			String s1 = s.substring(p, p + len);
			int le = s1.length();
			for (int j = 0; j < le; j++) {
				int n = Integer.parseInt(s1.substring(j, j + 1));
				// A zero adds 零 only when the next digit in the same group is non-zero and 零 is
				// not already last, so "0005" adds a single 零 before 五.
				if (n == 0) {
					if (j < le - 1) {
						if (Integer.parseInt(s1.substring(j + 1, j + 2)) > 0
								&& !result.endsWith(unms[0]))
							result += unms[0];
					}
				} else {
					// Drops the 一 before 十 when the tens digit starts the output or follows 零, so
					// "12" becomes "十二" while "110" becomes "一百一十".
					if (!((n == 1 && (result.endsWith(unms[0]) || result
							.length() == 0)) && j == le - 2)) {
						result += unms[n];
					}
					result += digits[le - j - 1];
				}
			}
			// An all-zero group adds no unit. "10000" gives "一万", and "10005" gives "一万零五".
			if (Integer.parseInt(s1) != 0)
				result += units[i - 1];
			p += len;
		}
		return result;
	}

	/**
	 * 获取view的宽或高
	 */
	public int getViewWidthOrHeight(View v, boolean isWidth) {
		int param = 0;
		if (v != null) {
			// UNSPECIFIED specs let the view report its natural size regardless of any parent. The
			// call overwrites the view's measured size, and a null view gives 0.
			int w = MeasureSpec.makeMeasureSpec(0,

			MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0,

			MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			if (isWidth)
				param = v.getMeasuredWidth();
			else
				param = v.getMeasuredHeight();
		}
		return param;
	}

	/**
	 * 提示dialog，可显示图片、文本和进度条
	 */
	public void showToastDialog(Integer resourceId, String text,
			boolean isShowProgressBar, final Integer closeDelayTime,
			Activity activity) {
		// Does nothing when the given activity is null or finishing.
		if (activity != null && !activity.isFinishing()) {
			// The dialog is built only on the first call with that call's activity; later calls
			// with another activity reuse the same Dialog.
			if (dialog == null) {
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
			}
			// 对话框视图所在
			View view = activity.getLayoutInflater().inflate(
					R.layout.app_dialog, null);
			ImageView dialogImg = (ImageView) view
					.findViewById(R.id.app_toast_dialog_img);
			ProgressBar dialogProgressBar = (ProgressBar) view
					.findViewById(R.id.app_toast_dialog_progressBar);
			if (isShowProgressBar) {
				dialogProgressBar.setVisibility(View.VISIBLE);
			} else {
				dialogProgressBar.setVisibility(View.GONE);
			}
			TextView dialogText = (TextView) view
					.findViewById(R.id.app_toast_dialog_text);
			// A null resourceId clears any image left over from an earlier call.
			if (resourceId != null) {
				dialogImg.setBackgroundDrawable(activity.getResources()
						.getDrawable(resourceId));
			} else {
				dialogImg.setBackgroundDrawable(null);
			}
			if (text != null) { // 设置text
				dialogText.setText(text);
			} else {
				dialogText.setText("");
			}
			// 设置对话框
			dialog.setContentView(view);
			// 显示对话框
			dialog.show();
			if (closeDelayTime != null) {
				// closeDelayTime is in milliseconds and is unboxed here; null leaves the dialog
				// open until closeDialog is called. The Handler binds to the calling thread's
				// looper, so this must run on a thread that has one, such as the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						closeDialog();
					}
				}, closeDelayTime);
			}
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void closeDialog() {
		// Checks the activity given to the constructor, not the one passed to showToastDialog;
		// without one the dialog is just closed.
		if (dialog != null && (activity == null || !activity.isFinishing())) {
			// The dialog field is kept, so the next showToastDialog call reuses this Dialog.
			dialog.dismiss();
		}
	}

	/**
	 * 设置textView跑马灯效果
	 * 
	 * @param textView
	 */
	public void setMarqueeRepeat(TextView textView, String Text,
			Integer textLength) {
		// TextView scrolls a marquee only while it is focused or selected; this lets it take focus
		// in touch mode.
		textView.setFocusableInTouchMode(true);
		textView.setText(Text);
		textView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Caps the width at textLength ems, so longer text scrolls. The limit of -1 repeats the
		// marquee indefinitely; a null textLength throws on unboxing.
		textView.setMaxEms(textLength);
		textView.setMarqueeRepeatLimit(-1);
		textView.setHorizontallyScrolling(true);
	}

	/**
	 * 带确定和取消按钮的自定义dialog
	 */
	public void simpleDialog(String titleText, final MyMethod method,
			Activity activity) {
		if (this != null) {
			// A new Dialog per call. The callback runs before cancel, so the dialog is still
			// showing while startMethod executes.
			final Dialog dialog = new Dialog(activity);
			View view;
			view = activity.getLayoutInflater().inflate(
					R.layout.app_dialog_layout, null);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);

			TextView title = (TextView) view.findViewById(R.id.app_dialog_title);
			title.setText(titleText);

			LinearLayout sure = (LinearLayout) view
					.findViewById(R.id.app_dialog_sure_layout);
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					method.startMethod();
					dialog.cancel();
				}
			});

			LinearLayout cancel = (LinearLayout) view
					.findViewById(R.id.app_dialog_cancel_layout);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.show();
		}
	}

	/**
	 * 自定义dialog 自己定义确定和取消的按钮文字
	 * 
	 * @param titleText
	 * @param method
	 * @param activity
	 * @param confirmText
	 * @param cancleText
	 */
	public void simpleDialog(String titleText, final MyMethod method,
			Activity activity, String confirmText, String cancleText) {
		if (this != null) {
			// Same flow as the two-argument overload, except the button labels come from
			// confirmText and cancleText and the dialog is closed with dismiss.
			final Dialog dialog = new Dialog(activity);
			View view;
			view = activity.getLayoutInflater().inflate(
					R.layout.app_dialog_layout, null);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);

			TextView title = (TextView) view
					.findViewById(R.id.app_dialog_title);
			title.setText(titleText);

			LinearLayout sure = (LinearLayout) view
					.findViewById(R.id.app_dialog_sure_layout);
			TextView app_dialog_sure = (TextView) sure
					.findViewById(R.id.app_dialog_sure);
			// The label is set on the TextView inside the sure layout; the click listener sits on
			// the layout.
			app_dialog_sure.setText(confirmText);
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					method.startMethod();
					dialog.dismiss();
				}
			});

			LinearLayout cancel = (LinearLayout) view
					.findViewById(R.id.app_dialog_cancel_layout);
			TextView app_dialog_cancel = (TextView) cancel
					.findViewById(R.id.app_dialog_cancel);
			app_dialog_cancel.setText(cancleText);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * 半角转全角
	 * 
	 * @param input
	 *            String.
	 * @return 全角字符串.
	 */
	public static String ToSBC(String input) {
		// Space (32) becomes the ideographic space 12288. Printable ASCII from 33 to 126 shifts by
		// 65248 into the fullwidth block, e.g. 'A' (65) becomes 65313 'Ａ'. Other characters are
		// unchanged, and null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127 && c[i] > 32)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		// The inverse of ToSBC: 12288 becomes a space, and 65281 to 65374 shift down by 65248,
		// e.g. 65313 'Ａ' becomes 'A'. Other characters are unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/** 
	 * 多余的字符变成正常的字符 
	 * @param str 
	 * @return 
	 */
	public static String stringFilter(String str) {
		// 一层过滤:替换中文的括号、感叹号和冒号
		str = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		// 二层过滤:将"『"、"』"去掉
		String regEx = "[『』]"; // 清除掉特殊字符
		// The replaceAll calls treat their first argument as a regex, but these bracket characters
		// have no special meaning there. For "【通知】：『新』" the result is "[通知]:新"; trim then removes
		// only leading and trailing characters up to the space.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
}
