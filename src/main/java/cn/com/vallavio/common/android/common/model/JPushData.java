/*
 * Holds one push message received through JPush: its type, content, URL and push id, all as
 * strings. Each setter returns this, so a message can be built in one chain, e.g. new
 * JPushData().setType(t).setContent(c).
 */
package cn.com.vallavio.common.android.common.model;

/**
 * 
 * JPush推送实体类
 */
public class JPushData {

    /**
     * 消息类型
     */
    private String type;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息的url地址
     */
    private String url;
    /**
     * 推送ID
     */
    private String pushId;
    
	public String getType() {
		return type;
	}
	public JPushData setType(String type) {
		this.type = type;
		return this;
	}
	public String getContent() {
		return content;
	}
	public JPushData setContent(String content) {
		this.content = content;
		return this;
	}
	public String getUrl() {
		return url;
	}
	public JPushData setUrl(String url) {
		this.url = url;
		return this;
	}
	public String getPushId() {
		return pushId;
	}
	public JPushData setPushId(String pushId) {
		this.pushId = pushId;
		return this;
	}
}
