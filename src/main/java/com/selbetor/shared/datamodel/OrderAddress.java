/*
 * Holds one delivery address of a user. The same type goes to createOrderAddress and
 * updateOrderAddress and comes back from the address queries.
 */
package com.selbetor.shared.datamodel;

/** A consignee address of a user. */
public class OrderAddress implements java.io.Serializable {
	/**
	 * Null on a new address. createOrderAddress answers with the new id as a value string, which
	 * must be parsed back into a Long.
	 */
	private Long id;
	private String userId;
	private String name;
	private String cellPhone;
	private String province;
	private String city;
	private String address;
	/**
	 * Default-address flag kept on each address; nothing here ensures that only one address is
	 * marked.
	 */
	private boolean def;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}
}
