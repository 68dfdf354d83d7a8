/*
 * One node of the forum section tree: an id, a name and a logo, plus child nodes. The tree is
 * built by nesting these lists.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

/**
 * 论坛版块树的一个节点(BBSService 由 bbs.config 的 {me:[id,name,logo],children:[…]} 读出)。
 */
public class Forum {
	private long pid;
	private String pname;
	private String logo;
	/**
	 * null until setChildren is called, and shared by reference with whoever set it.
	 */
	private List<Forum> children;

	public long getPid() {
		return pid;
	}
	public void setPid(long pid) {
		this.pid = pid;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public List<Forum> getChildren() {
		return children;
	}
	public void setChildren(List<Forum> children) {
		this.children = children;
	}
}
