/*
 * Holds one key and value pair of the profile data list; both are null until set, and the value is
 * read through getvalue.
 */
package com.example.personinfo;

//个人资料列表的一行：名称和内容
public class personDataEntity {
	private String key = null;
	private String value = null;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getvalue() {
		return value;
	}
}
