/*
 * A plain holder for one row of the taken-requests list; fields start null and are read back only
 * through the getters. Nothing here checks or formats the values, so dealTime stays exactly the
 * text it was given.
 */
package com.example.mydeal;

//我的接单列表的一行：学生姓名、性别、学校、地址和接单时间
public class mydealEntity {
	private String name = null;
	private String sex = null;
	private String school = null;
	private String address = null;
	private String dealTime = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSchool() {
		return school;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getDealTime() {
		return dealTime;
	}
}
