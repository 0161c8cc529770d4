/*
 * Holds one comment's text, null until set, for commetAdapter.
 */
package com.example.personinfo;

//一条学生评价
public class commentEntity {
	private String comment = null;

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}
}
