/*
 * Configures the app at startup: the constructor hands a directory name and URL schema to the base
 * class, and onCreate, after base setup, assigns static fields in Config, Env and MFSnsConfig.
 */
package cn.com.vallavio.secondbirth;

import cn.com.vallavio.common.android.BaseApplication;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;

import com.velrelin.android.develop.sns.MFSnsConfig;

public class SecondBirthApplication extends BaseApplication {

	/**
	 * Set in the constructor, so both are in place before onCreate runs.
	 */
	public SecondBirthApplication() {
		super.setSdName("secondbirth");
		super.setSchema("pcbabybrowser");
	}

	@Override
	public void onCreate() {
		// Base setup runs first, so the assignments below override any value it puts in these
		// fields.
		super.onCreate();
		Env.POST_SOURCE = "2";
		initCountIds();
		initKeys();
	}

	/**
	 * Assigns fixed counter IDs per screen and action; the numbers are not contiguous, skipping
	 * 3579, 3586, 3590 and others.
	 */
	private void initCountIds() {
		/**
		 * 左侧
		 */
		Config.LEFT_POLICY = 3573; // 政策法规
		Config.LEFT_INFORMATION = 3574; // 信息查询
		Config.LEFT_PEDIA = 3575; // 母婴百科
		Config.LEFT_EVENT = 3576; // 同事圈
		Config.LEFT_COLLECT = 3577; // 收藏
		Config.LEFT_SETUP = 3578; // 设置

		/**
		 * 信息查询(政策法规)
		 */
		Config.POLICY_LOCATION = 3580; // 我的位置
		Config.POLICY_QUERY = 3581; // 信息查询
		Config.POLICY_TIME = 3582; // 时间表
		Config.POLICY_SUPPLY = 3583; // 生育补助
		Config.POLICY_AWARD = 3584; // 二胎奖励
		Config.POLICY_PROCESS = 3585; // 办理流程
		Config.POLICY_BULLETIN = 3587; // 通知公告
		Config.POLICY_ACCREDITATION = 3588; // 资格认定
		Config.POLICY_DATA = 3589; // 查询资料
		Config.POLICY_SPOUSE = 3591;
		Config.POLICY_TEL = 3594; // 政策电话
		Config.POLICY_MAP = 3595; // 电子地图
		Config.POLICY_CORRECT = 3596; // 返回纠错

		/**
		 * 信息查询(信息解答)
		 */
		Config.INFORMATION_ARTICLE = 3597; // 文章
		Config.POST_ARTICLE = 3598; // 发表文章

		/**
		 * 信息查询(评论)
		 */
		Config.COMMENT_SUCCESS = 3602; // 评论成功
		Config.COMMENT_READ = 3603; // 阅读评论

		/* 通用 */
		Config.SHARE = 3604; // 分享

		Config.PEDIA_ARTICLE = 3592; // 百科
	}

	/**
	 * Sets sharing keys and redirect URLs per network; QQ and QZone reuse one app ID and redirect
	 * URL.
	 */
	private void initKeys() {
		MFSnsConfig.CONSUMER_KEY_SINA = "YOUR_SINA_APP_KEY";
		MFSnsConfig.CONSUMER_REDIRECT_URL_SINA = "http://second.example/1";
		MFSnsConfig.CONSUMER_KEY_TECENT = "YOUR_QQ_APP_ID";
		MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT = "http://app.example/";
		MFSnsConfig.CONSUMER_KEY_QZONE = "YOUR_QQ_APP_ID";
		MFSnsConfig.CONSUMER_REDIRECT_URL_QZONE = "http://app.example/";
		MFSnsConfig.CONSUMER_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
	}
}
