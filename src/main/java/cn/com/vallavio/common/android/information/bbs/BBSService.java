/*
 * Turns forum and topic JSON responses into lists of Posts, and builds a tree of Forum nodes from
 * the bundled "bbs.config" data, which can then be searched by id. Topic lists are fetched on a
 * background pool, and the caller's JsonHttpHandler receives the result. getForum reports results
 * through an Android Handler, where what=1 means a Forum is carried in obj and what=0 means
 * failure. A forum node's id, name and logo come from the three slots of its "me" array, and its
 * children come from the "children" array.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.com.vallavio.common.android.common.model.Forum;
import cn.com.vallavio.common.android.common.model.Posts;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.InternalConfigUtil;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSService {

    private static int ROOT_LEVEL = 0;
    private static final String TAG = "BBSPostService";
    public static final String FORUM_ORDER_DEFAULT_GET_TYPE = "1";
    /**
     * Used both as the asset file name and as the file name passed to InternalConfigUtil in
     * getForum.
     */
    public static final String BBS_CONFIG = "bbs.config";
    /**
     * Used as both the private directory name and the file name inside it, so the local forum copy
     * sits at <dir "forum">/forum.
     */
    private static String fileName = "forum";

    public static void getPostsJson4Url(final String url, final Context context,
                                        final AsyncDownloadUtils.JsonHttpHandler handler, final boolean refresh) {
        // Each call creates a new cached pool for a single task; the refresh flag is passed
        // through unchanged into the CacheParams.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                AsyncDownloadUtils.getJson(context, url,
                        new CacheParams(1, refresh), handler);
            }
        });

    }

    public static int getTotalSize4Json(JSONObject response) {
        // optInt yields 0 when "total" is missing or not numeric.
        return response.optInt("total");
    }

    public static ArrayList<Posts> getPosts4Json(JSONObject response) {
        ArrayList<Posts> posts = new ArrayList<Posts>();
        try {
            // Every post gets the same forum id and name. If "forum" is absent, both stay empty
            // strings.
            String bbsId = "",bbsName="";
            JSONObject forumObject = response.optJSONObject("forum");
            if (forumObject != null) {
                bbsId = forumObject.optString("forumId");
                bbsName=forumObject.optString("name");
            }

            // A missing "topicList" throws here and is caught below. A failure partway through the
            // loop returns the posts parsed up to that point.
            JSONArray topicList = response.getJSONArray("topicList");
            int length = topicList.length();

            for (int i = 0; i < length; i++) {
                Posts post = new Posts();
                JSONObject postObject = (JSONObject) topicList.get(i);
                // optString returns an empty string for a missing key, so trim is safe here.
                post.setTitle(postObject.optString("title").trim());
                post.setLittlePicUrl(postObject.optString("image").trim());
                post.setReplyNum(postObject.optInt("replyCount"));

                JSONObject authorObject = postObject.optJSONObject("author");
                if (authorObject != null) {
                    post.setAuthor(authorObject.optString("name"));
                }

                post.setSupportNum(postObject.optInt("ups"));
                post.setOpposeNum(postObject.optInt("downs"));
                post.setId(postObject.optString("topicId").trim());
                post.setBbsId(bbsId);
                post.setBbsName(bbsName);
                String flagStr = postObject.optString("flag");
                // One flag marker maps to FLAG_PICTURE and another to FLAG_PICK. Anything else,
                // including a missing flag, maps to FLAG_GENARAL.
                post.setFlag(
                        flagStr.equals("图") ? Posts.FLAG_PICTURE : flagStr.equals("精") ? Posts.FLAG_PICK
                                : Posts.FLAG_GENARAL);
                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }


    /**
     * The start view's screen coordinates are used as the animation's offsets: x stays fixed while
     * y moves from 50 to 200 pixels above it over 500 ms. A delayed runnable with the same 500 ms
     * then hides the image after the animation ends.
     */
    private void startAnim(final ImageView animImg, int resId, ImageView startView) {
        animImg.setImageResource(resId);
        // 动画的开始位置
        animImg.setVisibility(View.VISIBLE);
        // 动画的执行
        // 获取当前view在屏幕上的位置
        int[] location = new int[2];
        startView.getLocationOnScreen(location);

        TranslateAnimation tanim = new TranslateAnimation(location[0], location[0],
                location[1] - 50, location[1] - 200);
        tanim.setDuration(500);

        animImg.startAnimation(tanim);
        animImg.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        animImg.setVisibility(View.GONE);
                    }
                }, 500);
    }

    public static String getBBSName4Json(JSONObject response) {
        String name = null;
        try {
            // Returns null, after logging, when "forum" or its "name" is missing.
            name = response.getJSONObject("forum").getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("yzh", "打开帖子列表时传递过来的bbsId错误");
        }
        return name;

    }

    /**
     * 得到热帖内容
     *
     * @param response
     * @return
     */
    public static ArrayList<Posts> getHotPosts4Json(JSONObject response) {
        ArrayList<Posts> posts = new ArrayList<Posts>();
        try {

            // As in getPosts4Json, a missing topicList throws here and an empty list is returned.
            // Titles and ids are not trimmed.
            JSONArray topicList = response.getJSONArray("topicList");
            int length = topicList.length();
            for (int i = 0; i < length; i++) {
                Posts post = new Posts();
                JSONObject postObject = (JSONObject) topicList.get(i);
                post.setTitle(postObject.optString("title"));
                post.setLittlePicUrl(postObject.optString("image"));
                post.setBbsName(postObject.optString("forumName"));
                // Negative counts are clamped to zero, for example a replyCount of -3 becomes 0. A
                // missing count already reads as 0.
                post.setReplyNum(Math.max(0, postObject.optInt("replyCount")));
                post.setSupportNum(Math.max(postObject.optInt("ups"), 0));
                post.setOpposeNum(Math.max(postObject.optInt("downs"), 0));
                post.setBbsId(postObject.optString("forumId"));
                post.setId(postObject.optString("topicId"));

                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }

    private static String getLocalForumString(Context mContext) {
        String result = null;
        try {
            // getDir with mode 0 is a private app directory. The method returns null when the file
            // does not exist or cannot be read.
            File localForumFile = new File(mContext.getDir(fileName, 0), fileName);
            if (localForumFile.exists()) {
                result = FileUtils.readTextFile(localForumFile).trim();
            }
        } catch (IOException e) {
            Log.e("yzh", "从本地读取论坛数据IO异常");
        }
        return result;

    }

    private static void downString2Local4Url(String url, final Handler handler,
                                             final Context mContext) {
        // On success, the downloaded text overwrites the same file that getLocalForumString reads.
        // The handler then gets what=1 with the parsed Forum, which is null if the text is not
        // valid forum JSON.
        AsyncDownloadUtils.getString(mContext, url, new CacheParams(1, false),
                new AsyncDownloadUtils.AsyncHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            Log.d("yzh", mContext.getDir(fileName, 0).getAbsolutePath());
                            File localForumFile = new File(mContext.getDir(fileName, 0), fileName);
                            FileUtils.writeTextFile(localForumFile, content);
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = getforum4JsonString(content);
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Context context, Throwable e, String response) {
                        super.onFailure(context, e, response);
                        Message message = Message.obtain();
                        message.what = 0;
                        // On failure, obj carries the raw response string rather than a Forum.
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    public static void getForum(final Handler handler, final Context context) {
        Message msg = Message.obtain();
        try {
            // This first read runs on the caller's thread and sends what=1 right away. obj is null
            // if the asset text does not parse.
            final String result = FileUtils.readTextInputStream(
                    context.getResources().getAssets().open(BBSService.BBS_CONFIG)).trim();
            msg.what = 1;
            msg.obj = getforum4JsonString(result);
            handler.sendMessage(msg);
        } catch (IOException e) {
            Log.e("yzh", "读取asset失败！");
        }
        // A second message follows from a background thread, so the handler can receive two
        // results. This one keeps what=0 and a null obj if anything throws.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 0;
                try {
                    JSONObject forumJson = InternalConfigUtil.getJsonObjectByFile(context,
                            BBSService.BBS_CONFIG);
                    msg.obj = readForumJson(forumJson, new Forum());
                    msg.what = 1;
                } catch (Exception e) {

                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * Any parse error is logged and turns into a null return. This path uses the two-argument
     * readForumJson, so leaf nodes get no extra child.
     */
    private static Forum getforum4JsonString(String forumString) {
        try {
            JSONObject json = new JSONObject(forumString);

            return readForumJson(json, new Forum());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean checkContent(String content) {
        // True only for a non-null string whose first and last characters are braces. For example
        // "{}" is true, but " {}" is false because of the leading space.
        if (content != null && content.startsWith("{") && content.endsWith("}")) {
            return true;
        }
        return false;
    }

    /**
     * level tracks depth, and each child is parsed at level + 1. A node with no "children" key
     * gets a single child that copies its own id, name and logo. For example
     * {"me":[7,"A","x.png"]} yields forum 7 with one child 7/"A"/"x.png".
     */
    private static Forum readForumJson(JSONObject json, Forum forum, int level) throws Exception {
        forum.setPid(json.getJSONArray("me").optLong(0));
        forum.setPname(json.getJSONArray("me").optString(1).trim());
        forum.setLogo(json.getJSONArray("me").optString(2).trim());

        JSONArray childrenJsonArray = json.optJSONArray("children");

        // 这一级为1级论坛，但没有任何2级论坛下的内容，只能强行把1级论坛下的内容放到2级论坛里面了。
        if (childrenJsonArray == null
                || childrenJsonArray != null && childrenJsonArray.length() == 0 && level == 1) {
            List<Forum> childrenForums = new ArrayList<Forum>();
            Forum childrenForum = new Forum();
            childrenForum.setPid(json.getJSONArray("me").optLong(0));
            childrenForum.setPname(json.getJSONArray("me").optString(1).trim());
            childrenForum.setLogo(json.getJSONArray("me").optString(2).trim());
            childrenForums.add(childrenForum);
            forum.setChildren(childrenForums);

        }

        int childLevel = level + 1;

        // When "children" exists, this block sets the node's children from that array.
        if (childrenJsonArray != null) {
            List<Forum> childrenForums = new ArrayList<Forum>();
            for (int j = 0; j < childrenJsonArray.length(); j++) {
                Forum childrenForum = new Forum();
                childrenForum = readForumJson(childrenJsonArray.optJSONObject(j), childrenForum, childLevel);
                childrenForums.add(childrenForum);
            }
            forum.setChildren(childrenForums);
        }

        return forum;
    }

    /**
     * Slot 0 of "me" is read as a long id, slot 1 as the name and slot 2 as the logo, with the
     * strings trimmed. A missing "me" array throws to the caller. Nodes without "children" are
     * left with their children unset.
     */
    private static Forum readForumJson(JSONObject json, Forum forum) throws Exception {
        forum.setPid(json.getJSONArray("me").optLong(0));
        forum.setPname(json.getJSONArray("me").optString(1).trim());
        forum.setLogo(json.getJSONArray("me").optString(2).trim());

        JSONArray childrenJsonArray = json.optJSONArray("children");
        if (childrenJsonArray != null) {
            List<Forum> childrenForums = new ArrayList<Forum>();
            for (int i = 0; i < childrenJsonArray.length(); i++) {
                Forum childrenForum = new Forum();
                childrenForum = readForumJson(childrenJsonArray.optJSONObject(i), childrenForum);
                childrenForums.add(childrenForum);
            }
            forum.setChildren(childrenForums);
        }
        return forum;
    }

    /**
     * Depth-first, pre-order search that compares the decimal text of each pid with forumId and
     * returns the first match or null. For example forumId "12" matches pid 12, but "012" does
     * not.
     */
    public static Forum getForumById(String forumId, Forum forum) {
        Forum result = null;
        if (String.valueOf(forum.getPid()).equals(forumId)) {
            result = forum;
        } else if (forum.getChildren() != null) {
            Iterator<Forum> it = forum.getChildren().iterator();
            while (it.hasNext()) {
                Forum f = it.next();
                result = getForumById(forumId, f);
                if (result != null) {
                    break;
                }
            }
        }
        return result;

    }

    /**
     * Copies the view's layout bounds, which are relative to its parent rather than to the screen.
     */
    public static Rect getRect4View(View v) {
        Rect rect = new Rect();
        rect.bottom = v.getBottom();
        rect.left = v.getLeft();
        rect.right = v.getRight();
        rect.top = v.getTop();
        return rect;
    }

}
