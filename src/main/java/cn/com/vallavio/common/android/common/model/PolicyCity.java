/*
 * Plain holder for one issuing unit. The five-argument constructor sets every field; the
 * no-argument one leaves them all at 0 or null.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * A certificate-issuing unit of a city (id, name, address, tel, flag). PolicyDistrict extends it.
 */
public class PolicyCity {
	private int id;
	private String name;
	private String address;
	private String tel;
	private int flag;

	public PolicyCity() {
	}

	public PolicyCity(int id, String name, String address, String tel, int flag) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.flag = flag;
	}
}
