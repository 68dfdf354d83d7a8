/*
 * Holds one page of recommendations, with paging numbers and a list of items. The setters return
 * this, so a page or an item can be filled in one chained expression.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

public class Recommend {
	private int pageNo;
	private int pageSize;
	private int total;
	private List<RecommendItem> list;
	
	public int getPageNo() {
		return pageNo;
	}
	/**
	 * Returns this so the setters can be chained, for example setPageNo(1).setPageSize(20).
	 */
	public Recommend setPageNo(int pageNo) {
		this.pageNo = pageNo;
		return this;
	}
	public int getPageSize() {
		return pageSize;
	}
	public Recommend setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}
	public int getTotal() {
		return total;
	}
	public Recommend setTotal(int total) {
		this.total = total;
		return this;
	}
	public List<RecommendItem> getList() {
		return list;
	}
	public Recommend setList(List<RecommendItem> list) {
		this.list = list;
		return this;
	}
	
	
	/**
	 * This is an inner class, not a static one, so each item needs an enclosing Recommend and is
	 * created as recommend.new RecommendItem().
	 */
	public class RecommendItem {
		private String title;
		private String id;
		private String image;
		private String url;
		private String pubDate;
		public String getTitle() {
			return title;
		}
		public RecommendItem setTitle(String title) {
			this.title = title;
			return this;
		}
		public String getId() {
			return id;
		}
		public RecommendItem setId(String id) {
			this.id = id;
			return this;
		}
		public String getImage() {
			return image;
		}
		public RecommendItem setImage(String image) {
			this.image = image;
			return this;
		}
		public String getUrl() {
			return url;
		}
		public RecommendItem setUrl(String url) {
			this.url = url;
			return this;
		}
		public String getPubDate() {
			return pubDate;
		}
		public RecommendItem setPubDate(String pubDate) {
			this.pubDate = pubDate;
			return this;
		}
	}
}
