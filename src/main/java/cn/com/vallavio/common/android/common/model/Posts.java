/*
 * Models one forum thread together with the draft of a new post or reply. Reading goes from
 * getPostUrl to an async GET carrying the session cookie, then to praseArticleMetadata, which
 * fills pageCount, title, shareUrl and moderatorId, and finally to the OnRequestListener. Paging
 * and the moderator-only view change currentPage and showStyle and then fetch again, and
 * getPostUrl reads both on every call. Publishing and replying first check the title, content,
 * network and login. A background thread then uploads each local picture, appends its URL to
 * content and posts the form, reporting progress as UploadListener messages.
 */
package cn.com.vallavio.common.android.common.model;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.service.UploadListener;
import cn.com.vallavio.common.android.common.service.UploadService;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.MetadataUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Posts {
	public static final int FLAG_PICK     = 3;
	public static final int FLAG_GENARAL  = 4;
	public static final int FLAG_PICTURE  = 5; //图片模式
	
    private String title;
    private int type;
    private String url;
    private String shareUrl;
    private String bbsId;
    private String bbsName;
    private String moderatorId;
    private String author;
    private String content;
    private int supportNum;
    private int opposeNum;
    private int replyNum;
    private String id;
    private String floorId;	/*实际上是楼层*/
    private String littlePicUrl;
    private String collectId;
    private int pageCount;
    /**
     * Pages are numbered from 1, and this value is sent unchanged as pageNo.
     */
    private int currentPage = 1;
    private int flag;
    /**
     * The upload thread reads this before each picture, and another thread sets it through
     * setStopSendThread, so volatile is what lets the upload thread see the write. Once every
     * picture is done, the text is still posted even if this has been set.
     */
    private volatile boolean stopSendThread = false;
    
    private Context context;
    
    /**
     * Only the context constructor creates this list. With the other constructors it stays null
     * until setPicFilePaths is called, and addFilePicPath and upload would then fail on it.
     */
    private List<String> picFilePaths;  //本地路径    
    
    public Posts() {
    	
    }
    
    /**
     * This is the only constructor that sets context, the listener and the picture list, and
     * getPostUrl, getContent and upload all depend on them.
     */
    public Posts(Context context, OnRequestListener onRequestListener) {
    	this.context = context;
    	this.onRequestListener = onRequestListener;
    	picFilePaths = new ArrayList<String>();
    }
    
    public Posts(String bbsId) {
    	this.bbsId = bbsId;
    }
    
    
    public static final int SHOWSTYLE_ALL         = 1;                        //全部
    public static final int SHOWSTYLE_MODERATOR   = 2;                        //只看楼主
    
    private int showStyle = SHOWSTYLE_ALL;
    
    /**
     * Example: with id "123", page 2, the full view and a network state other than 2, the result
     * is BBS_POSTS followed by "123?topicTemplate=4.0.0&picRule=2&authorId=0&pageNo=2".
     */
    public String getPostUrl(){
    	StringBuilder url = new StringBuilder();
    	url.append(Interface.BBS_POSTS).append(id).append("?topicTemplate=4.0.0");
    	int picRule = 2;
    	// picRule stays 2 unless the network state is exactly 2, in which case the user's saved
    	// setting is used instead.
    	if(NetworkUtils.getNetworkState(context) == 2){
    	   picRule = SettingSaveUtil.getPicruleState(context);
    	}
    	url.append("&picRule=").append(picRule);
    	// In the full view authorId is 0. Otherwise it is moderatorId, which stays null until
    	// praseArticleMetadata has run on a successful fetch.
    	if(showStyle == SHOWSTYLE_ALL) {
    		url.append("&authorId=0");
    	} else {
    		url.append("&authorId=").append(moderatorId);
    	}
    	url.append("&pageNo=").append(currentPage);
    	Log.w("YZH", "帖子页 url - "+url.toString());
    	return url.toString();
    }
    
    public void getContent() {
    	    	
	   Map<String, String> headMap = new HashMap<String, String>();	   	   
	   // The session cookie is added only when an account is logged in, so a logged-out user gets
	   // an anonymous request.
	   if(null != AccountUtils.getLoginAccount(context)) { 	
		   String sessiontId =  AccountUtils.getLoginAccount(context).getSessionId();
	       headMap.put("Cookie", "common_session_id="+sessiontId);	 
	   }
       CacheParams cp = new CacheParams(1, NetworkUtils.isNetworkAvailable(context));
       String url = getPostUrl();
       Log.d("yzh", "论坛终端url ： "+url);
       AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();	
	   httpClient.get(context, url, headMap, null, cp, new AsyncHttpResponseHandler() {
		    	
		   // The metadata is parsed before the listener is called, so getters such as getPageCount
		   // and getTitle already return the new values inside onSuccess.
		   @Override
		   public void onSuccess(int statusCode, String content) {
			   //解析scripts
			   praseArticleMetadata(content);
			   onRequestListener.onSuccess(content);		
		   }			    	
				
		   @Override
		   public void onFailure(Throwable error,
				   String content) {				    	
			   onRequestListener.onFail();
		   }
	   });
    }
    
    /**
     * pageNum is not checked against pageCount, and it stays in currentPage for later fetches.
     */
    public void getContent4PageNum(int pageNum){
    	currentPage = pageNum;
    	getContent();
    }
    
    /**
     * 只看楼主
     */
    public void getContent4Moderator() {
    	// Switching view restarts at page 1. The moderator view then stays on until getContent4All
    	// is called.
    	currentPage = 1;
    	showStyle = SHOWSTYLE_MODERATOR;
    	getContent();
    }
    
    public void getContent4All() {
    	currentPage = 1;
    	showStyle = SHOWSTYLE_ALL;
    	getContent();
    }
    
    /**
     * Expects a logged-in account, because the session id is read without a check. Results go to
     * the listener passed in, not the field. The second CacheParams argument is true here, where
     * getContent reads the cache only offline.
     */
    public void updateCollectID(final OnRequestListener onRequestListener){
    	 String sessionId =  AccountUtils.getLoginAccount(context).getSessionId();
 	     Map<String, String> headMap = new HashMap<String, String>();	   	
 	     headMap.put("Cookie", "common_session_id="+sessionId);
 	     CacheParams cp = new CacheParams(1, true);
 	     String url = getPostUrl();
 	     AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();	
	     httpClient.get(context, url, headMap, null, cp, new AsyncHttpResponseHandler() {
		    	
			@Override
			public void onSuccess(int statusCode, String content) {
			    //解析scripts
				praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
			}			    	
				
			@Override
			public void onFailure(Throwable error,
				    String content) {				    	
				onRequestListener.onFail();
			}
		});
    }
		

    private OnRequestListener onRequestListener;
		
    /**
     * Receives the outcome of getContent and updateCollectID. Both calls come from the
     * AsyncHttpResponseHandler callbacks.
     */
    public static interface OnRequestListener {
    	public void onFail();
    	public void onSuccess(String content);
	
    }
    
    //解析meta data数据
    private void praseArticleMetadata(String html) {
		
	    MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(html);
		
	    // If the page has no metadata or it is empty, the fields keep their previous values.
	    if (null != metadata) {		    
		    if (metadata.size() > 0) { 
		        pageCount = metadata.getInt("pageCount", 1);			
			    title = metadata.getString("title", "");			
			    shareUrl = metadata.getString("webUrl","");			
			    // A missing userId gives the string "1". This value becomes the authorId in the
			    // moderator view.
			    moderatorId = ""+metadata.getInt("userId",1);			
		    } 
        }
    }    
	    
    private boolean isFirstRequest = true;
	    
    public void addFilePicPath(String picFilePath){
    	picFilePaths.add(picFilePath);
    }
    
    /**
     * Sends title and agent to BBS_SEND_POSTS followed by bbsId. The message body is added later,
     * inside upload.
     */
    public void publishPosts(UploadListener uploadListener){    	
      List<NameValuePair> list = new ArrayList<NameValuePair>();			
	  list.add(new BasicNameValuePair("title", title));
	  list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
      upload(Interface.BBS_SEND_POSTS+bbsId, list, uploadListener);	
    }
	    
    /**
     * No title is sent here, but upload still rejects the call when title is empty.
     */
    public void replyPosts(UploadListener uploadListener){   
      List<NameValuePair> list = new ArrayList<NameValuePair>();
	  list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
	  upload(Interface.BBS_REPLY+id, list, uploadListener);    
    }
	    
    /**
     * replyToId carries floorId, so the reply targets one floor of thread id.
     */
    public void replyFloor(UploadListener uploadListener){	    	
	   List<NameValuePair> list = new ArrayList<NameValuePair>();
				
       list.add(new BasicNameValuePair("title", title));
	   list.add(new BasicNameValuePair("replyToId", floorId));
       list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
       upload(Interface.BBS_REPLY+id, list, uploadListener);    
    }
		
    /**
     * The checks run in order: parameters, then network, then login. The first check that fails
     * sends a single failure message and returns before any thread starts.
     */
    private void upload(final String url,final List<NameValuePair> list,final UploadListener uploadListener){		
			
      boolean isParameterExp = false;
      
      if(title == null || "".equals(title.trim())) {    				    		   
    	 isParameterExp = true;
      }
    			
      if(content == null || "".equals(content.trim())) {
    	 isParameterExp = true;
      }
			
      if (isParameterExp) { 
	     uploadListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_PARAMETER_LACK);
	     return;
      }
			
	  if(!NetworkUtils.isNetworkAvailable(context)) {
	     uploadListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
	     return;
	  }
	  
	  if(null == AccountUtils.getLoginAccount(context)) {
		 uploadListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
		 return;
	  } 	        
			
	  new Thread(new Runnable() {
				
        @Override
        public void run() {
					
           String picPath;	
           List<String> imgUrlList = new ArrayList<String>();
           int progress = 0;
           Message msg = new Message();
           // arg1 holds the total number of steps, one per picture plus one for the text. For
           // example, 2 pictures give a start message of 3, followed by SENDING messages of 1, 2
           // and 3.
           msg.arg1 = picFilePaths.size() + 1;
           msg.what = UploadService.TYPE_SEND_START;
           uploadListener.sendMessage(msg);
			  
           for(int i = 0; i < picFilePaths.size(); i++) {
        	   Log.d("upload", "上传图片");
        	   // Stopping is checked only before each picture, and returning here sends no further
        	   // message.
        	   if(stopSendThread){
        		   return;
        	   }
        	   try {
        		  picPath = picFilePaths.get(i);        		 
        		  String imgUrl = UploadService.uploadPhotos(context, picPath);
        		  imgUrlList.add(imgUrl);
        		  progress++;
				  msg = new Message();
				  msg.arg1 = progress;
				  msg.what = UploadService.TYPE_SENDING;
				  uploadListener.sendMessage(msg);
        	   } catch (IOException e) {
        		  Log.e("xjzhao", "上传图片文件");
        		  uploadListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
        		  return;
        	   }
           }           
           
           // Example: content "hi" with URLs a and b becomes "hi\n[img]a[/img][img]b[/img]". The
           // field itself is changed, so a second send appends the tags again.
           for(int i = 0; i < imgUrlList.size(); i++){
        	  if (i == 0) {
        	    content = content + "\n[img]" + imgUrlList.get(i) + "[/img]";	
        	  } else {
        		content = content + "[img]" + imgUrlList.get(i) + "[/img]";
        	  }
           }
                      
           try {        	
              // The message is added to the caller's list, so that list grows by one entry on each
              // send.
              list.add(new BasicNameValuePair("message", content)); 
        	  UploadService.uploadContent(context, url, list);
        	  progress++;
			  msg = new Message();
			  msg.arg1 = progress;
			  msg.what = UploadService.TYPE_SENDING;
			  uploadListener.sendMessage(msg);
				    	  
        	  } catch (IOException e) {
        	    Log.e("xjzhao", "上传文本");
        	    uploadListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
        	    return;
        	  }

        	  // Success is reported only after the text upload returns without an IOException.
        	  uploadListener.sendEmptyMessage(UploadService.TYPE_SENDSUCCESS);
           }
	     }).start();		
	}

    public void collect(){}
    
    public void share(){}
    
    public void support(){}
    
    public void oppose(){}
    
    public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}
	

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getOpposeNum() {
		return opposeNum;
	}

	public void setOpposeNum(int opposeNum) {
		this.opposeNum = opposeNum;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getPicFilePaths() {
		return picFilePaths;
	}

	public void setPicFilePaths(List<String> picFilePaths) {
		this.picFilePaths = picFilePaths;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getLittlePicUrl() {
		return littlePicUrl;
	}

	public void setLittlePicUrl(String littlePicUrl) {
		this.littlePicUrl = littlePicUrl;
	}

	public String getBbsName() {
		return bbsName;
	}

	public void setBbsName(String bbsName) {
		this.bbsName = bbsName;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int reply) {
		this.replyNum = reply;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public boolean isStopSendThread() {
		return stopSendThread;
	}

	public void setStopSendThread(boolean stopSendThread) {
		this.stopSendThread = stopSendThread;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
