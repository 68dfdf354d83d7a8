/*
 * Turns a nested category JSON response into one flat list, builds search lists from that list,
 * and offers two small UI helpers. getPediaDataList calls getPediaJsonData, which resets the
 * shared static keysList and then walks the tree through setChildrenInfo. Each node is appended
 * before its children, so the list is in pre-order and each entry records its depth.
 * getPediaDataList then numbers the entries by list position. getSearchDataList picks the leaves
 * from that list and getSearchResultDataList filters them by keyword; the keyboard and rotation
 * helpers share no state with the parsing.
 */
package cn.com.vallavio.common.android.pedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.com.vallavio.common.android.common.model.Pedia;
import cn.com.vallavio.common.android.common.model.Pedia.ResponseInfo;
import cn.com.vallavio.common.android.common.model.Pedia.ResponseInfo.WikiSortListContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b> 功能描述：百科的服务类 </b> <br/>
 * 
 */
public class PediaService {

	/**
	 * Per-depth key sets, rebuilt by getPediaJsonData on each parse and read by setChildrenInfo;
	 * index n holds the keys for depth n+1, so a parse must start in getPediaJsonData before
	 * setChildrenInfo sees a non-null list.
	 */
	private static List<String[]> keysList;

	/**
	 * Every key set has five entries in a fixed order: child array, name, has-children flag, URL
	 * and child count; setChildrenInfo reads them by index 0 to 4.
	 */
	private static final String[] firstKeys = { "wikiSortList", "wikiSortName", "isHaveSecondSort", "wikiSortUrl", "wikiSecondSortCount" };
	private static final String[] secondKeys = { "wikiSecondSortList", "wikiSecondSortName", "isHaveThirdSort", "wikiSecondSortUrl", "wikiThirdSortCount" };
	private static final String[] thirdKeys = { "wikiThirdSortList", "wikiThirdSortName", "isHaveFourthSort", "wikiThirdSortUrl", "wikiFourthSortCount" };
	private static final String[] fouthKeys = { "wikiFourthSortList", "wikiFourthSortName", "isHaveFifthSort", "wikiFourthSortUrl", "wikiFifthSortCount" };

	/**
	 * 返回百科的数据集合
	 * 
	 * @param jsonData
	 * @return List<WikiSortListContent>
	 */
	public static List<WikiSortListContent> getPediaDataList(JSONObject jsonData) {

		if (jsonData != null) {

			Pedia pedia = getPediaJsonData(jsonData);
			
			// 如果百科的数据不正常，则返回
			if(pedia != null && pedia.getInfo() != null){
				
				// Holds every depth in one flat list, so the ids set below are positions in
				// pre-order, not positions among siblings.
				List<WikiSortListContent> lstContent = pedia.getInfo().getList();
				
				int size = lstContent.size();
				
				for (int i = 0; i < size; i++) {
					
					if (lstContent.get(i) != null) {
						
						// Example: a first-level item with two second-level children yields ids 0,
						// 1 and 2 for the parent and then its children.
						lstContent.get(i).setId(i);
					}
				}
				return lstContent;
			}
		}
		// Null both for null input and for a response without RESPONSE_INFO.
		return null;
	}

	/**
	 * 解析百科的JSON数据
	 * 
	 * @param jsonData
	 * @return Pedia
	 */
	private static Pedia getPediaJsonData(JSONObject jsonData) {
		Pedia pedia = null;
		
		if (jsonData != null) {
			// Rebuilt here because setChildrenInfo reads the deeper key sets from this static
			// list.
			keysList = new ArrayList<String[]>();
			keysList.add(firstKeys);
			keysList.add(secondKeys);
			keysList.add(thirdKeys);
			keysList.add(fouthKeys);

			pedia = new Pedia();
			// optInt yields 0 for a missing code, so a Pedia is built even from an empty object.
			pedia.setResponseCode(jsonData.optInt("RESPONSE_CODE")).setResponseStatus(jsonData.optInt("RESPONSE_STATUS"));
			JSONObject infoObj = jsonData.optJSONObject("RESPONSE_INFO");
			if (infoObj != null) {
				Pedia.ResponseInfo responseInfo = pedia.new ResponseInfo();
				pedia.setInfo(responseInfo);
				responseInfo.setUpdataTime(infoObj.optString("updataTime")).setWikiSortCount(infoObj.optInt("wikiSortCount"));

				List<WikiSortListContent> listContent = new ArrayList<WikiSortListContent>();
				// Attached before filling, so setChildrenInfo adds straight into the list the
				// caller gets back.
				responseInfo.setList(listContent);
				// Depth starts at 1 with the first-level keys; every deeper key set comes from
				// keysList.
				setChildrenInfo(infoObj, responseInfo, listContent, firstKeys, 1);
			}
		}
		return pedia;
	}

	/**
	 * 递归解析百科的JSON数据
	 * 
	 * @param jsonData
	 * @param responseInfo
	 * @param listContent
	 * @param keys
	 * @param level
	 */
	private static void setChildrenInfo(JSONObject jsonData, ResponseInfo responseInfo, List<WikiSortListContent> listContent, String[] keys, int level) {
		// At level n the recursion uses keysList.get(n), so keysList needs four entries; the last
		// level (keysList.size()) has no key set for children and is always read as a leaf.
		if (jsonData == null || listContent == null || keys == null || keys.length < 5 || keysList == null || keysList.size() < 4) {
			return;
		}
		// A missing or empty array ends this branch with nothing added.
		JSONArray array = jsonData.optJSONArray(keys[0]);
		if (array != null && array.length() > 0) {
			int len = array.length();
			JSONObject tempJsonObject;
			for (int i = 0; i < len; i++) {
				// Array items that are not objects are skipped without adding an entry.
				tempJsonObject = array.optJSONObject(i);
				if (tempJsonObject != null) {
					WikiSortListContent wikiSortListContent = responseInfo.new WikiSortListContent();
					// Added before its children are parsed, which gives the pre-order layout that
					// the flat list and its ids rely on.
					listContent.add(wikiSortListContent);

					// hasChildren needs both the JSON flag and a level below 4, so a fourth-level
					// item never recurses even when its flag is true; missing strings become empty
					// through optString.
					wikiSortListContent.setHierarchy(level).setName(tempJsonObject.optString(keys[1])).setHasChildren(level < keysList.size() && tempJsonObject.optBoolean(keys[2])).setUrl(tempJsonObject.optString(keys[3])).setChilrenCount(tempJsonObject.optInt(keys[4]));
					if(1 == level){
						// 只设置第一级的内容可见
						wikiSortListContent.setVisible(true);
					}

					if (wikiSortListContent.isHasChildren()) {
						// Example: at level 1 the children are read with keysList.get(1), the
						// second-level keys, and tagged level 2.
						setChildrenInfo(tempJsonObject, responseInfo, listContent, keysList.get(level), level + 1);
					}
				}
			}
		}
	}

	/**
	 * 获取搜索数据
	 * 
	 * @param list
	 * @return List<ResponseInfo.WikiSortListContent>
	 */
	public static List<WikiSortListContent> getSearchDataList(List<WikiSortListContent> list) {
		List<WikiSortListContent> resultList = null;
		// Null for a null or empty input list; an empty list when no entry qualifies.
		if (list != null && list.isEmpty() == false) {
			resultList = new ArrayList<WikiSortListContent>();
			WikiSortListContent wikiSortListContent;
			String url;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				wikiSortListContent = list.get(i);
				if (wikiSortListContent != null) {
					if (wikiSortListContent.isHasChildren() == false) {
						// 该判断是为了保证无子项并且有url的类目才添加到搜索数据中
						url = wikiSortListContent.getUrl();
						if (url != null) {
							resultList.add(wikiSortListContent);
						}
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * 根据关键词返回搜索结果数据
	 * 
	 * @param dataList
	 * @param keyWords
	 * @return List<ResponseInfo.WikiSortListContent>
	 */
	@SuppressLint("DefaultLocale")
	public static List<WikiSortListContent> getSearchResultDataList(List<WikiSortListContent> dataList, String keyWords) {
		List<WikiSortListContent> searchResultList = null;
		// Null rather than an empty list when the data list or keyword is null or empty.
		if (dataList != null && dataList.size() > 0 && keyWords != null && !"".equals(keyWords)) {

			searchResultList = new ArrayList<WikiSortListContent>();
			int size = dataList.size();

			for (int i = 0; i < size; i++) {

				WikiSortListContent wikiContent = dataList.get(i);

				// Only the keyword is upper-cased; names are compared as stored, so a search for
				// abc looks for ABC inside each name.
				if (wikiContent != null) {
					// 如果包含关键词，则放入集合中
					if (wikiContent.getName().indexOf(keyWords.toUpperCase()) != -1) {

						searchResultList.add(wikiContent);
					}
				}
			}
		}
		return searchResultList;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 * @return boolean
	 */
	public static boolean closedSoftInput(Activity activity) {
		// Does nothing when no view in the activity holds focus.
		if (activity != null && activity.getCurrentFocus() != null) {

			Window window = activity.getWindow();
			if (window != null) {

				// Clears focus on the whole window before asking the input method manager to hide
				// the keyboard for the decor view's token.
				window.getDecorView().clearFocus();
				InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);// 获得输入法控制器
				if (imm != null) {
					
					imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Returns false once the hide request is sent, and true on every path that
					// skipped it.
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * 显示图片展开收缩的过程动画
	 * 
	 * @param flage
	 * @param fromDegrees
	 * @param toDegrees
	 * @param time
	 * @param endResId
	 * @return void
	 */
	public static void setViewRotateAnimation(final ImageView flage, final float fromDegrees, final float toDegrees, final int time, final int endResId) {
		
		Log.i("jdoe", "调用 = " + fromDegrees);
		
		if (flage != null) {
			
			// The pivot is the view's centre in pixels from its current width and height, so a
			// view not yet laid out pivots at 0,0.
			RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, flage.getWidth() / 2, flage.getHeight() / 2);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Swaps in the end image once the rotation ends; with fill-after set the view
					// also keeps the final angle.
					flage.setImageResource(endResId);
				}
			});
			rotateAnimation.setFillAfter(true);
			// time is the duration in milliseconds.
			rotateAnimation.setDuration(time);
			flage.startAnimation(rotateAnimation);
		}
	}
}
