/*
 * Row model for a unit list. The constructor sets the contact fields and the first click flag.
 * After that, only click and state change, through their setters, as a row is opened and closed
 * again.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * A certificate-issuing unit in the query list. click tells whether its row is opened; state is 0
 * collapsed, 1 opened, 2 closed again.
 */
public class PolicyUnit {
	private int id;
	private String name;
	private String address;
	private String tel;
	private String phone;
	private int type;
	private boolean click;
	/**
	 * The constructor does not set this field, so every new unit starts at 0 (collapsed) until
	 * setState is called.
	 */
	private int state;

	public PolicyUnit(int id, String name, String address, String tel,
			String phone, int type, boolean click) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.phone = phone;
		this.type = type;
		this.click = click;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
