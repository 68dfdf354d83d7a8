/*
 * Entry fixed at construction, with no setters. A caller can launch the class returned by
 * getActivity and pass it the id and title; type and url are stored but have no getter.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * One entry of the policy-implemented page: the id and title handed to the target screen, the
 * description shown under the title, and the screen it opens.
 */
public class PolicyImp {
	private String id;
	private String title;
	private int type;
	private String url;
	private String desc;
	private Class<?> activity;

	public PolicyImp(String id, String title, int type, String url, String desc,
			Class<?> activity) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.url = url;
		this.desc = desc;
		this.activity = activity;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public Class<?> getActivity() {
		return activity;
	}
}
