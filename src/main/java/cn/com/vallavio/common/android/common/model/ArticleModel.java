/*
 * Serializable holder for an article's page metadata and comment totals, passed between screens in
 * Bundles. Every field is set through plain setters with no validation or cross-checks. toString
 * prints every field, including the page titles, which helps with logging.
 */
package cn.com.vallavio.common.android.common.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 文章实体: 文章终端页元数据(InformationHelper.getArticleModel)及评论数信息。
 * 通过 Bundle.putSerializable 传递, 并作为 CommentInfor 的字段被序列化。
 */
public class ArticleModel implements Serializable {
	/**
	 * Instances already serialized stay readable only while this value is unchanged; changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/** 总页数 */
	private int pageTotal;
	private String title;
	/** 导读图 */
	private String guidePic;
	/** 原文地址 */
	private String orgUrl;
	private String url;
	private String wapUrl;
	/** 分享用图片 */
	private String firstPic;
	/** 评论所属主题地址 */
	private String topicUrl;
	/** 摘要 */
	private String preView;
	/** 评论总数 */
	private String total;
	private String url43g;
	/** 各页标题 */
	private String[] pages;
	private int isFavorited;
	private int ups;
	private int downs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPageTotal() {
		return pageTotal;
	}
	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setGuidePic(String guidePic) {
		this.guidePic = guidePic;
	}
	public String getOrgUrl() {
		return orgUrl;
	}
	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	public String getFirstPic() {
		return firstPic;
	}
	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
	}
	public String getTopicUrl() {
		return topicUrl;
	}
	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
	public String getPreView() {
		return preView;
	}
	public void setPreView(String preView) {
		this.preView = preView;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public void setUrl43g(String url43g) {
		this.url43g = url43g;
	}
	public String[] getPages() {
		return pages;
	}
	public void setPages(String[] pages) {
		this.pages = pages;
	}
	public void setIsFavorited(int isFavorited) {
		this.isFavorited = isFavorited;
	}
	public void setUps(int ups) {
		this.ups = ups;
	}
	public void setDowns(int downs) {
		this.downs = downs;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the page titles themselves rather than an array identity, and
		// prints "null" for a missing array.
		return "ArticleModel [id=" + id + ", pageTotal=" + pageTotal + ", title=" + title
				+ ", guidePic=" + guidePic + ", orgUrl=" + orgUrl + ", url=" + url + ", wapUrl=" + wapUrl
				+ ", firstPic=" + firstPic + ", topicUrl=" + topicUrl + ", preView=" + preView
				+ ", total=" + total + ", url43g=" + url43g + ", pages=" + Arrays.toString(pages)
				+ ", isFavorited=" + isFavorited + ", ups=" + ups + ", downs=" + downs + "]";
	}
}
