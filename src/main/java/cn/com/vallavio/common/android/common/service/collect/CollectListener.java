/*
 * Handler that routes collect-operation results to overridable no-op callbacks, so a subclass
 * overrides only the ones it needs. The code in msg.what picks the callback. arg1 carries the
 * collected record id, and obj carries an article list. Codes 3 and 5 are declared, but
 * handleMessage dispatches only 0, 1, 2 and 4.
 */
package cn.com.vallavio.common.android.common.service.collect;

import android.os.Handler;
import android.os.Message;

import cn.com.vallavio.common.android.common.model.ArticleModel;

import java.util.List;

/**
 * 收藏的异步回调
 *
 */
public class CollectListener extends Handler {
	
	public static final int OPERATE_SUCCESS = 0; //操作成功
	public static final int OPERATE_FAILURE = 1;//操作失败
	public static final int OPERATE_GET_COLLECT_ID = 2; //判断单个文章是否已经收藏的回调
	public static final int OPERATE_GET_POSTS = 3; //获取的帖子收藏列表
	public static final int OPERATE_GET_ARTICLES = 4; //获取的文章收藏的列表
	public static final int OPERATE_GET_CARTYPES = 5; //获取的车型收藏列表
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == OPERATE_SUCCESS){
			// onSuccess always gets an empty string; no reply body travels with this code.
			onSuccess("");
		}else if(msg.what == OPERATE_FAILURE){
			onFailure();
		}else if(msg.what == OPERATE_GET_COLLECT_ID){
			// arg1 is the collected record's key, or -1 when the item is not collected.
			getCollectedId(msg.arg1);
		}else if(msg.what == OPERATE_GET_ARTICLES){
			// Unchecked cast, so the sender must put a List of ArticleModel in obj.
			List<ArticleModel> articleList = (List<ArticleModel>) msg.obj;
			getArticleList(articleList);
		}
	}
	
	public void onSuccess(String json){
		
	}
	
	public void onFailure(){
		
	}
	
	public void getCollectedId(int id){
		
	}
	
	public void getArticleList(List<ArticleModel> articleModelList){
		
	}

}
