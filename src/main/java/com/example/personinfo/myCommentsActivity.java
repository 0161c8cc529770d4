/*
 * Shows the stored rating and comment list read from the "user" SharedPreferences under the keys
 * "rating" and "comments". onCreate sets the rating bar first. Then initdata splits the comment
 * string into commentEntity items, and commetAdapter is built over that filled list.
 */
package com.example.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RatingBar;

import com.example.sina.R;
import com.example.tools.Tools;

import java.util.ArrayList;

//此类实现了我的评价界面数据的显示，主要为学生对他的评语，并且包括评分
public class myCommentsActivity extends Activity {
	private ListView listview = null;
	private commetAdapter adapter = null;
	private ArrayList<commentEntity> list =null;
	private Context context = null;
	private SharedPreferences preferences = null;
	private String comment = null;
	private String rating = null;
	private double rat  = 0.0;
	private RatingBar ratingbar = null;
	
	//界面初始化操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_mycomments);
		ratingbar = (RatingBar) findViewById(R.id.mycomments_rating);
		preferences = getSharedPreferences("user",MODE_PRIVATE);
		comment = preferences.getString("comments","");
		rating = preferences.getString("rating","");
		context = this;
		// An empty rating only raises the dialog. The code continues, parseDouble fails, and rat
		// stays 0.0, so the bar shows zero.
		if(rating.equals("")){
			String title = "获取评分失败，请重试";
			Tools.createFailSweetDialog(context, title, null);
		}
		try {
			rat = Double.parseDouble(rating);
		} catch (Exception e) {
			
		}
		ratingbar.setRating((float)rat);
		listview = (ListView) findViewById(R.id.mycomment_listview);
		list  = new ArrayList<commentEntity>();
		initdata(comment);
		adapter = new commetAdapter(context,list);
		listview.setAdapter(adapter);
	}
	
	//去掉首尾字符，然后通过分割函数进行分割获得所有的评论
	public void initdata(String comment){
		// The "[]" check matters because stripping its brackets leaves "", and splitting that
		// would give one empty entry. For "[good,fine]", the brackets are removed and the split
		// yields two entries, "good" and "fine". Any comma inside a comment's text also starts a
		// new entry.
		if(!comment.equals("")&&!comment.equals("[]")){
			String comments = comment.substring(1,comment.length()-1);
			String []commentArray = comments.split(",");
			for(int i = 0 ; i < commentArray.length;i ++){
				commentEntity entity = new commentEntity();
				entity.setComment(commentArray[i]);
				list.add(entity);
			}
		}
		return;
	}
}
