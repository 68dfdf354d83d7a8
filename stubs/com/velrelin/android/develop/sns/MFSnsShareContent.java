package com.velrelin.android.develop.sns;

/** Stand-in for the share SERVICE's content. */
public class MFSnsShareContent {

	String title;
	String url;
	String wapUrl;
	String image;
	String content;
	String hideContent;
	String qqWeiboHideContent;
	String description;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
