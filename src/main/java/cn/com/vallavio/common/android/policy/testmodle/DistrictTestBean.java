/*
 * Plain mutable holder, filled field by field through its setters. Nothing is checked or
 * converted, so pubDate and the links stay as the strings they were given.
 */
package cn.com.vallavio.common.android.policy.testmodle;

/**
 * Test article of a CMS channel list (title, image, pubDate, count, url, to-uri, seq).
 */
public class DistrictTestBean {
	private String title;
	private String image;
	private String pubDate;
	/**
	 * count and seq are ints and stay 0 until set.
	 */
	private int count;
	private String url;
	private String to_uri;
	private int seq;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTo_uri(String to_uri) {
		this.to_uri = to_uri;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
