/*
 * Entry set once through the constructor, with no setters; only the title and uri have getters,
 * while the type and id are kept along with them.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * One entry of the "articleList" of the policy-imp answer (type, title, id, uri).
 */
public class PolicyArticle {
	private int type;
	private String title;
	private String id;
	private String uri;

	public PolicyArticle(int type, String title, String id, String uri) {
		this.type = type;
		this.title = title;
		this.id = id;
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}
}
