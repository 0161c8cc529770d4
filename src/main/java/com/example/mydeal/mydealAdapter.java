/*
 * Turns each mydealEntity in a list into one row of the listitem_mydeal layout for a ListView.
 * getView inflates a row only when no recycled view is given, and caches its five child views in a
 * ViewHolder set as the view's tag. On reuse it reads that tag back instead of searching the views
 * again. Every call then rewrites all fields, so no value from an earlier row is left behind.
 */
package com.example.mydeal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sina.R;

import java.util.ArrayList;

//此类为我的预约界面数据的适配器类
public class mydealAdapter extends BaseAdapter {
	/**
	 * The caller's own list, kept by reference, so getCount, getItem and getView always read its
	 * current contents.
	 */
	private ArrayList<mydealEntity> list;
	private Context context = null;
	private LayoutInflater flater;

	public mydealAdapter(Context context,ArrayList<mydealEntity> list){
		this.list = list;
		this.context = context;
		this.flater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		mydealEntity entity = list.get(position);
		ViewHolder holder = new ViewHolder();
		if(convertview == null){
			convertview = flater.inflate(R.layout.listitem_mydeal,null);
			holder.name_textview = (TextView) convertview.findViewById(R.id.mydeal_name);
			holder.dealtime_textview = (TextView) convertview.findViewById(R.id.mydeal_dealtime);
			holder.sex_imageview = (ImageView) convertview.findViewById(R.id.mydeal_sex);
			holder.school_textview = (TextView) convertview.findViewById(R.id.mydeal_school);
			holder.address_textview = (TextView) convertview.findViewById(R.id.mydeal_address);
			convertview.setTag(holder);
		}else {
			holder = (ViewHolder) convertview.getTag();
		}
		holder.dealtime_textview.setText(entity.getDealTime());
		holder.name_textview.setText(entity.getName());
		// Only the exact value "男" selects the boy icon. Any other value, including an empty one,
		// gets the girl icon.
		if(entity.getSex().equals("男")){
			holder.sex_imageview.setBackgroundResource(R.drawable.icon_boy);
		}else {
			holder.sex_imageview.setBackgroundResource(R.drawable.icon_girl);
		}
		holder.school_textview.setText(entity.getSchool());
		holder.address_textview.setText(entity.getAddress());
		return convertview;
	}
	//定义此类用来盛放展示控件的id
	class ViewHolder{
		TextView address_textview;
		TextView dealtime_textview;
		TextView name_textview;
		TextView school_textview;
		ImageView  sex_imageview;
	}
}
