/*
 * Mutable holder for one article comment, with a nested list of the comments it quotes. Each
 * quoted entry is itself a Comment carrying its own location, so the structure is recursive. The
 * hotComment and firstNew flags mark the first item of the hot and newest groups, so a list can
 * put a heading above them.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.ArrayList;

/**
 * 一条文章评论(InformationHelper.getComment 解析)。storeys 是它引用的楼层, location 是楼层序号。
 */
public class Comment {
	private String id;
	private String nickName;
	private String createTime;
	private String content;
	/**
	 * The floor is kept as text, separate from the int location used for quoted floors.
	 */
	private String floor;
	private String userId;
	/** 客户端类型: 1 网页, 4 新浪, 其它为手机 */
	private int client;
	/** 顶的次数 */
	private int support;
	/** 被引用时的楼层序号 */
	private int location;
	/** 是否展开引用的楼层 */
	private boolean expand;
	/**
	 * null until setStoreys is called; the list is stored and returned by reference, not copied.
	 */
	private ArrayList<Comment> storeys;
	/** 最热评论的第一条 */
	private boolean hotComment;
	/** 最新评论的第一条 */
	private boolean firstNew;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	public int getSupport() {
		return support;
	}
	public void setSupport(int support) {
		this.support = support;
	}
	public int getLocation() {
		return location;
	}
	public void setLocation(int location) {
		this.location = location;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	public ArrayList<Comment> getStoreys() {
		return storeys;
	}
	public void setStoreys(ArrayList<Comment> storeys) {
		this.storeys = storeys;
	}
	public boolean isHotComment() {
		return hotComment;
	}
	public void setHotComment(boolean hotComment) {
		this.hotComment = hotComment;
	}
	public boolean isFirstNew() {
		return firstNew;
	}
	public void setFirstNew(boolean firstNew) {
		this.firstNew = firstNew;
	}
}
