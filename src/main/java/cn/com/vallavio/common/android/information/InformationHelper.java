/*
 * Holds static helpers for fetching JSON off the UI thread and for turning server data into
 * articles and comments. getJsonByTask downloads a URL on a worker thread and sends the outcome to
 * a caller's Handler as a Message. getArticleModel builds an ArticleModel from metadata parsed out
 * of article HTML, keeping the page array sized to the page count. The public getComment merges
 * hot and ordinary comments into one list through the private array overload, which turns each
 * entry, along with the nested storeys under it, into Comment objects via getCommentByJsonObj.
 * getCommentInfor reads the comment-posting limits from one JSON object.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ArticleModel;
import cn.com.vallavio.common.android.common.model.Comment;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.MetadataUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationHelper {
	public static CommentInfor commentInfor;
	
	public static void getJsonByTask(final String url, final Context context, final Handler handler, final boolean refresh) {
		
		// Every call creates a new cached thread pool and runs the download on it.
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				// refresh is passed straight into CacheParams together with the constant 1.
				AsyncDownloadUtils.getJson(context, url, new CacheParams(1, refresh),
						new AsyncDownloadUtils.JsonHttpHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject jsonObj) {
								// A null handler means the result is dropped; otherwise what 1
								// carries the JSONObject in obj, and the failure branch sends what
								// 0 with the raw result string.
								if (handler != null) {
									Message msg = Message.obtain();
									msg.obj = jsonObj;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(Context context, Throwable error, String result) {
								super.onFailure(context, error, "InformationHelper+1==" + result);
								if (handler != null) {
									Message msg = Message.obtain();
									msg.obj = result;
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}
						});
			}
		});
	}
	
	/**
 * 跟进文章信息，返回文章实体。
 * 
 * @param strHtml 		返回的字符
 * @param articleId		文章id
 * @param isPedia 用于区分请求的是否是二胎百科的短文章列表.
 * @return  				返回文章实体
 */
public static ArticleModel getArticleModel (String strHtml, String articleId, boolean isPedia) {
		// Stays null, and is returned as null, when the HTML yields no metadata or an empty set.
		ArticleModel articleModel = null;
		String orgUrl, wapUrl;
		int totalPage;
		String[] pages = null;

		MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(strHtml);
		if (metadata != null && metadata.size() > 0) {
			articleModel = new ArticleModel();

			if (articleId != null) {
				articleModel.setId(articleId);
			} else {
				// Without a caller id the metadata "id" is used, so a missing key gives the string
				// "-1".
				articleModel.setId(String.valueOf(metadata.getInt("id", -1)));
			}

			totalPage = (metadata.getInt("pageCount", 1));
			// A missing pageCount gives 1 and a value of 0 becomes 0|1 = 1, so in both cases the
			// pages array built below has one slot.
			if (totalPage == 0) {
				totalPage = totalPage|1;
			}

			articleModel.setPageTotal(totalPage);
			articleModel.setTitle(metadata.getString("title", null));
			articleModel.setGuidePic(metadata.getString("guidePic", ""));

			// Pedia entries take both the wap and the original URL from "cmtUrl"; other articles
			// read "wap_url", default "", and "url".
			if (isPedia) {
				metadata.getInt("entryId", (-1));
				orgUrl = metadata.getString("cmtUrl", null);
				wapUrl = orgUrl;
			} else {
				wapUrl = metadata.getString("wap_url", ""); //If key doesn't exist, this operation will return an empty.
				orgUrl = metadata.getString("url", null);
			}

			articleModel.setOrgUrl(orgUrl);
			// Url and OrgUrl always hold the same value.
			articleModel.setUrl(orgUrl);
			articleModel.setWapUrl(wapUrl);
			String firstPic = metadata.getString("firstPic", "");
			if(TextUtils.isEmpty(firstPic)) {
				firstPic = Interface.SHARE_DEFAULT_IMG;
			}
			articleModel.setFirstPic(firstPic);
			articleModel.setIsFavorited(metadata.getInt("isFavorited", 0));
			articleModel.setUps(metadata.getInt("ups", 0));
			articleModel.setDowns(metadata.getInt("downs", 0));
			// The topic URL falls back to the original URL when "cmtUrl" is absent.
			articleModel.setTopicUrl(metadata.getString("cmtUrl", orgUrl));

			JSONArray pagesJson = ((JSONArray) metadata.get("pages"));
			articleModel.setPreView(metadata.getString("preView", null));
			Log.d("dev_three", articleModel.toString());
			// The array always has exactly totalPage slots: with totalPage 3, two JSON entries
			// give [p0, p1, " "], and five entries keep only the first three.
			if (pagesJson != null && pagesJson.length() > 0) {
				int pagesLength = pagesJson.length();
				pages = new String[totalPage];
				for (int i = 0; i < totalPage; i++) {
					if (i < pagesLength) {
						pages[i] = pagesJson.optString(i);
					} else {
						pages[i] = " ";
					}
				}
			} else {
				// With no "pages" array every slot is a single space.
				pages = new String[totalPage];
				for (int i = 0; i < totalPage; i++) {
					pages[i] = " ";
				}
			}

			articleModel.setPages(pages);
		}
		return articleModel;
	}

/**
 * 
 * @param parseObject  json对象
 * @param isAddMore   是否是加载跟多
 */
	public static ArrayList<Comment> getComment(JSONObject parseObject,boolean isAddMore) throws JSONException{
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// On a first load hot comments come first; with 2 hot and 3 ordinary comments the list has
		// 5 entries, index 0 flagged hot and index 2 flagged newest. On a load-more only ordinary
		// comments are returned, with no flags set.
		if(!isAddMore){//非加载更多模式,
			JSONArray hotCommentsJson = parseObject.optJSONArray("hot-comments");
			ArrayList<Comment> hotComments = getComment(hotCommentsJson, true);//热门评论总是在顶部
			if (hotComments != null && hotComments.size() > 0) {
				hotComments.get(0).setHotComment(true);
				comments.addAll(hotComments);
			}
		}
		JSONArray commentsJson = parseObject.optJSONArray("comments");//普通评论
		ArrayList<Comment> puComments = getComment(commentsJson,false);//普通评论仍在普通评论位置
		if(puComments!= null && puComments.size() >0){
			//如果不是加载更多则设置这里取出的第一个是最新评论
			if(!isAddMore){
				puComments.get(0).setFirstNew(true);
			}
			comments.addAll(puComments);
		}
		
		// Never null; with no comments in either array the list is empty.
		return comments;
	}
	/**
	 * Returns null for a null or empty array. Each element whose entry is not a JSONObject makes
	 * getJSONObject throw JSONException; an element without the object of its current floor is
	 * left out.
	 */
	private static ArrayList<Comment> getComment(JSONArray pCommentsJson, boolean isHot) throws JSONException {
		ArrayList<Comment> comments = null;
		if(pCommentsJson != null && pCommentsJson.length() >0){
			comments = new ArrayList<Comment>();
			Comment comment;
			int length = pCommentsJson.length();
			JSONObject curObj;
			int current;
			//支持点赞状态
			int support;
			boolean expand;
			for(int i = 0 ; i< length;i++){
				comment = null;
				curObj = pCommentsJson.getJSONObject(i);
				// current names the key holding this entry's main comment; keys below it hold the
				// earlier storeys quoted in it.
				current = curObj.optInt("current");
				support = curObj.optInt("support");
				expand = curObj.optBoolean("expand");
				//是否展开层主评论标识
				JSONObject optJSONObjectCur = curObj.optJSONObject(current+"");
				comment =getCommentByJsonObj(optJSONObjectCur);
				if(comment == null){
					continue;
				}
				comment.setSupport(support);
				comment.setExpand(expand);
				// With current 1 or less no storey list is set on the comment.
				if(current >1){
					ArrayList<Comment> storeys = new ArrayList<Comment>();
					int count = current-1;
					// Storeys are added in descending key order with location j. For example,
					// current 3 gives the main comment from "3", then storeys from "2" and "1"; a
					// missing one is left out.
					for(int j= count;j>0;j--){
						Comment storey = getCommentByJsonObj(curObj.optJSONObject(j+""));
						if(storey == null){
							continue;
						}
						storey.setLocation(j);
						storeys.add(storey);
					}
					comment.setStoreys(storeys);
				}
				comments.add(comment);
			}
		}
		return comments;
	}

	public static CommentInfor getCommentInfor(JSONObject curObj) throws JSONException {
		CommentInfor commentInfor = null;
		if(curObj!= null){
			commentInfor= new CommentInfor();
			// getString throws JSONException if any of the five keys is missing, so one absent
			// field fails the whole call instead of leaving a partial CommentInfor.
			commentInfor.setInForbidTime(curObj.getString("inForbidTime"));
			commentInfor.setCommentAnonymous(curObj.getString("commentAnonymous"));
			commentInfor.setCommentLogin(curObj.getString("commentLogin"));
			commentInfor.setBriefLimit(curObj.getString("briefLimit"));
			commentInfor.setContentLimit(curObj.getString("contentLimit"));
		}
		return commentInfor;
	}
	private static Comment getCommentByJsonObj(JSONObject jsonObj) {
		if(jsonObj == null){
			return null;
		}
		Comment comment = new Comment();
		// optString returns an empty string for a missing key, so absent fields become "" rather
		// than null.
		String id = jsonObj.optString("id");
		String nickName = jsonObj.optString("name");
		String createTime = jsonObj.optString("time");
		String content = jsonObj.optString("content");
		String floor = jsonObj.optString("floor");
		//客户端类型，默认为1
		int client = jsonObj.optInt("client", 1);
		String userId = jsonObj.optString("userId");
		if(userId == null){
			userId = "";
		}
		comment.setUserId(userId);
		comment.setClient(client);
		
		if (id != null) {
			comment.setId(id);
		}
	
		if (nickName != null) {
			comment.setNickName(nickName);
		}
		if (createTime != null) {
			comment.setCreateTime(createTime);
		}
		if (content != null) {
			comment.setContent(content);
		}
		if (floor != null) {
		
			comment.setFloor(floor);
		}
		return comment;
	}

}
