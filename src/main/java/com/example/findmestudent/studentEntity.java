/*
 * A plain holder for one row of the chosen-me list, filled from the JSON reply and read by
 * studentAdapter; every field is null until set.
 */
package com.example.findmestudent;

//学生列表的一行：姓名、地址、性别和学校
public class studentEntity {
	private String name = null;
	private String location = null;
	/**
	 * studentAdapter compares this value to 男 to pick the icon.
	 */
	private String sex = null;
	private String school = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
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
}
