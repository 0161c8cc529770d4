/*
 * Shows a list of appointments that arrives as a JSON array string in the intent extra "deallist".
 * onCreate reads the extra and prepares an empty entity list and the ListView. init then wraps
 * that same list in mydealAdapter, and initData parses each JSON object into a mydealEntity and
 * appends it to the list before the adapter is attached.
 */
package com.example.mydeal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//此类实现了我的预约界面数据的显示
public class mydealActivity extends Activity {
	/**
	 * Shared by reference with entityAdapter, so the entries initData adds here are exactly what
	 * the list rows show.
	 */
	private ArrayList<mydealEntity> entityList = null;
	private mydealAdapter entityAdapter = null;
	private ProgressBar process= null;
	private ListView listview = null;
	private Context context = null;
	private String dealDataList = null;
	
	//界面关闭操作
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	//界面的初始化操作
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_mydeal);
		context = this;
		Intent intent = getIntent();
		// Read before init runs, because initData parses this string.
		dealDataList = intent.getStringExtra("deallist");
		process= MyProgressBar.createProgressBar(this,null);
		process.setVisibility(View.GONE);
		entityList = new ArrayList<mydealEntity>();
		listview = (ListView) findViewById(R.id.myteacher_listview);
		init();
	}

	//初始化界面的主要数据
	public void init(){
		entityAdapter = new mydealAdapter(this,entityList);
		initData();
	}

	//初始化数据
	private void initData(){
		mydealEntity entity = null;
		JSONObject jsonObj = null;
		try {      
			// Each element must carry the five string keys read below. A missing key throws, and
			// the catch keeps the entries added before that element.
			JSONArray jsonArray = new JSONArray(dealDataList);  
		    for (int i = 0; i < jsonArray.length(); i++) {
		        jsonObj = jsonArray.getJSONObject(i);
					entity =  new mydealEntity();
					entity.setName(jsonObj.getString("studentname"));
					entity.setSex(jsonObj.getString("studentsex"));
					entity.setDealTime(jsonObj.getString("dealtime"));
					entity.setAddress(jsonObj.getString("studentaddress"));
					entity.setSchool(jsonObj.getString("studentschool"));
					entityList.add(entity);
		    	}
		}catch (Exception e) {  
			e.printStackTrace();  
		}  
		// Runs after the try block, so the list is attached even when parsing failed, showing
		// whatever rows were added before the failure, possibly none.
		listview.setAdapter(entityAdapter);
	}
}
