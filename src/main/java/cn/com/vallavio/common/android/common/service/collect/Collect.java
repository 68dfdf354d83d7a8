package cn.com.vallavio.common.android.common.service.collect;

/**
 * 一条收藏：类型、资源id、标题与链接（对应 user_collect_table 的 collect_type、collect_id、
 * collect_title、collect_url）。
 */
public class Collect {
	private int type;
	private String docId;
	private String title;
	private String url;

	public Collect(int type, String docId, String title, String url) {
		this.type = type;
		this.docId = docId;
		this.title = title;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public String getDocId() {
		return docId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
