/*
 * Carries the data gathered when a comment is edited and submitted: the article it belongs to, the
 * author name, a session id, a password and the comment text. It also holds settings stored as
 * strings: the mute time, whether anonymous or logged-in commenting is allowed, and limits on
 * reply and summary length. It is a plain holder of get/set pairs with no checks, and every field
 * is null until set. Because it implements Serializable, it can be passed between components as a
 * whole, provided any ArticleModel it holds is serializable too.
 */
package cn.com.vallavio.common.android.common.model;

import java.io.Serializable;

/**
 * 用于编辑评论时提交时的信息
 */
public class CommentInfor implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable across compatible field changes; change it
	 * only when the layout changes incompatibly.
	 */
	private static final long serialVersionUID = -5819467836604255241L;
	/**
	 *文章内容
	 */
	private ArticleModel articleModel;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 禁言时间
	 */
	private String inForbidTime;
	/**
	 * 允许匿名评论
	 */
	private String commentAnonymous;
	/**
	 * 允许登录评论
	 */
	private String commentLogin;
	/**
	 * 回复内容限制
	 */
	private String contentLimit;
	/**
	 * 摘要限制
	 */
	private String briefLimit;
	/**
	 * 名字
	 */
	private String username;
	/**
	 *SessionId
	 */
	private String common_session_Id;
	/**
	 * 评论内容
	 */
	private String content;
	public ArticleModel getArticleModel() {
		return articleModel;
	}
	public void setArticleModel(ArticleModel articleModel) {
		this.articleModel = articleModel;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getInForbidTime() {
		return inForbidTime;
	}
	public void setInForbidTime(String inForbidTime) {
		this.inForbidTime = inForbidTime;
	}
	public String getCommentAnonymous() {
		return commentAnonymous;
	}
	public void setCommentAnonymous(String commentAnonymous) {
		this.commentAnonymous = commentAnonymous;
	}
	public String getCommentLogin() {
		return commentLogin;
	}
	public void setCommentLogin(String commentLogin) {
		this.commentLogin = commentLogin;
	}
	public String getContentLimit() {
		return contentLimit;
	}
	public void setContentLimit(String contentLimit) {
		this.contentLimit = contentLimit;
	}
	public String getBriefLimit() {
		return briefLimit;
	}
	public void setBriefLimit(String briefLimit) {
		this.briefLimit = briefLimit;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCommon_session_Id() {
		return common_session_Id;
	}
	public void setCommon_session_Id(String common_session_Id) {
		this.common_session_Id = common_session_Id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
