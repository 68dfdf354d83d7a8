/*
 * Immutable holder for one policy query answer: the constructor sets all four fields and the
 * getters only read them back, so nothing changes after creation.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

/**
 * Answer of the policy-imp query: text, result (1 implemented, 0 not yet), the article list and
 * the detail text.
 */
public class PolicyQureyResult {
	private String text;
	private int result;
	/**
	 * Stored as the reference passed in, so getArticleList returns that same list and any change
	 * made through it is seen by every holder.
	 */
	private List<PolicyArticle> articleList;
	private String detailText;

	public PolicyQureyResult(String text, int result,
			List<PolicyArticle> articleList, String detailText) {
		this.text = text;
		this.result = result;
		this.articleList = articleList;
		this.detailText = detailText;
	}

	public String gettext() {
		return text;
	}

	public int getResult() {
		return result;
	}

	public List<PolicyArticle> getArticleList() {
		return articleList;
	}

	public String getDetailText() {
		return detailText;
	}
}
