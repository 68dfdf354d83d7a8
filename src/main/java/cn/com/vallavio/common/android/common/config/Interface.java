/*
 * Server endpoint strings, each built during class initialization by appending a path to SERVER.
 * Callers append ids or query text to these constants themselves, as each constant's comment
 * shows. A trailing "/", "?" or "=" on a constant is therefore part of how it is used. For
 * example, ADDRESS_LAST plus a district id 12 gives SERVER + "area/last/12".
 */
package cn.com.vallavio.common.android.common.config;

/**
 * 接口地址。全部以同一个服务器地址开头：系统属性 secondbirth.server，缺省为本机的内容服务器。
 * 调用方在地址后拼接的部分（id、参数）见各常量注释。
 */
public class Interface {

	/**
	 * Read once from a system property with a fixed fallback, and always ends in "/". It has to
	 * stay declared first, because every later constant concatenates it during static
	 * initialization. Reassigning SERVER afterwards does not change strings that were already
	 * built, although Config.getUrl reads it on each call.
	 */
	public static String SERVER = System.getProperty("secondbirth.server", "http://127.0.0.1:18765") + "/";

	/** 关于我们（+ "?v1.0.1"） */
	public static String ABOUT_US = SERVER + "setting/about.html";
	/** 省市区地址树 */
	public static String ADDRESS_FIRST = SERVER + "area/first";
	/** 街道与居委（+ 区id） */
	public static String ADDRESS_LAST = SERVER + "area/last/";
	/** 计数器（+ 计数器id） */
	public static String APP_COUNTER = SERVER + "counter/";
	/** 左侧菜单 */
	public static String APP_LEFT_MENU = SERVER + "app/left_menu";
	/** 应用推荐 */
	public static String APP_RECOMMENED = SERVER + "setting/recommend.html";
	/** 帖子（+ 帖子id + "?topicTemplate=…"） */
	public static String BBS_POSTS = SERVER + "bbs/topic/";
	/** 发帖（+ 版块id） */
	public static String BBS_SEND_POSTS = SERVER + "bbs/send/";
	/** 回帖（+ 帖子id） */
	public static String BBS_REPLY = SERVER + "bbs/reply/";
	/** 上传图片（+ "?application=…"） */
	public static String BBS_UPLOAD_IMG = SERVER + "bbs/upload";
	/** 收藏帖子 */
	public static String COLLECT_POSTS = SERVER + "bbs/collect";
	/** 取消收藏帖子 */
	public static String CANCEL_COLLECT_POSTS = SERVER + "bbs/collect/cancel";
	/** 帖子是否已收藏 */
	public static String CHECK_COLLECTED = SERVER + "bbs/collect/check";
	/** 活动主页（+ "?"） */
	public static String EVENT_MAIN = SERVER + "event/main";
	/** 一周指南文章（+ "q=" + 城市） */
	public static String GUIDE_ARTICLE = SERVER + "policy/guide?";
	/** 热帖（+ 版块id + "?filter=hot&pageNo=N"） */
	public static String HOT_BBS = SERVER + "bbs/hot/";
	/** 评论设置 */
	public static String INFO_ARTICLE_COMMENTS_SETTING = SERVER + "comment/setting";
	/** 发表评论 */
	public static String INFO_ARTICLE_COMMIT = SERVER + "comment/commit";
	/** 评论数（+ "?url=" + 话题地址） */
	public static String INFO_ARTICLE_GET_COMMIT_NUMBER = SERVER + "comment/count";
	/** 栏目文章列表（+ 栏目id + "?pageNo=N&pageSize=20"） */
	public static String INFO_ARTICLE_LIST = SERVER + "info/list/";
	/** 文章页（+ 文章id + "?pageNo=N"） */
	public static String INFO_ARTICLE_PAGE = SERVER + "info/article/";
	/** 资讯栏目 */
	public static String INFO_CHANNELS = SERVER + "info/channels";
	/** 评论列表（+ 文章id + "?support=1&reverse=…&pageNo=N"） */
	public static String INFO_COMMENT_DATA = SERVER + "comment/list/";
	/** IP定位（+ 级别 "1"/"2"/"3"） */
	public static String IP_LICATION = SERVER + "ip/location?level=";
	/** 百科分类 */
	public static String PEDIA_UPDATA = SERVER + "pedia/list";
	/** 完善信息页（+ "accountId=…&feedbackids=…"） */
	public static String POLICY_COMPLETE = SERVER + "policy/complete?";
	/** 纠错提交 */
	public static String POLICY_CORRECTION = SERVER + "policy/correction";
	/** 官方公告（+ 城市区域id） */
	public static String POLICY_DETAIL = SERVER + "policy/detail/";
	/** 政策是否已实施（+ 城市区域id） */
	public static String POLICY_ISIMP = SERVER + "policy/isimp/";
	/** 办理步骤（+ "processId=…&count=…&num=…&areaId=…"） */
	public static String PROCESSITEM = SERVER + "policy/process?";
	/** 分享缺省图片 */
	public static String SHARE_DEFAULT_IMG = SERVER + "img/share.png";
}
