/*
 * One profile menu row: the label and icon bitmap that personinfoAdapter shows; both start null.
 */
package com.example.personinfo;

import android.graphics.Bitmap;

//个人中心列表的一行：图标和文字
public class personinfoItemEntity {
	private String text = null;
	private Bitmap bitmap = null;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
