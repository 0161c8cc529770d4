/*
 * Holds one row of the student detail list, a label, its value and a font size, filled by
 * studentDetailActivity and read back through the getters.
 */
package com.example.findmestudent;

/**
 * 学生信息具体页面的数据对象类
 */
public class studentDetailEntity {
	private String buttontext = null;   // 信息名称
	private String info = null;         // 信息内容
	/**
	 * Stays 0 until setSize is called; the detail page uses 15 for data rows and 20 for headings.
	 */
	private int size = 0;               // 字体的大小
	
	public void setSize(int size){
		this.size = size;
	}
	
	public int getSize(){
		return this.size;
	}

	//set和get方法
	public void setButtonText(String text){
		this.buttontext = text;
	}
	
	public String getButtonText(){
		return buttontext;
	}
	
	public void setInfo(String info){
		this.info = info;
	}
	
	public String getInfo(){
		return info;
	}

}
