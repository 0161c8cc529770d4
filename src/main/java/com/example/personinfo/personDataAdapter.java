/*
 * Turns a list of personDataEntity key/value pairs into rows of the listitem_persondata_other
 * layout, each with one key label and one value label. getView inflates a row only when no
 * recycled view is passed, and keeps its two labels in a ViewHolder stored as the view's tag. On
 * reuse it reads that tag back. Both labels and the value's text size are rewritten on every call.
 */
package com.example.personinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sina.R;
import com.example.tools.circularImage;

import java.util.ArrayList;

//此类实现了查看个人信息数据的界面的适配器类，显示用户的个人信息
public class personDataAdapter extends BaseAdapter {

	/**
	 * Kept by reference; getCount and getView read its current size and items.
	 */
	private ArrayList<personDataEntity> list = null;
	private LayoutInflater flater;
	@SuppressWarnings("unused")
	private Context context = null;
	public personDataAdapter(Context context,ArrayList<personDataEntity> list){
		this.flater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
		// The position serves as the id, so an id follows the row's place in the list, not its
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		personDataEntity entity = list.get(position);
		ViewHolder holder = new ViewHolder();
		if(convertview == null){
			convertview = flater.inflate(R.layout.listitem_persondata_other,null);
			holder.key = (TextView) convertview.findViewById(R.id.persondata_other_key);
			holder.value = (TextView) convertview.findViewById(R.id.persondata_other_value);
			convertview.setTag(holder);
		}else {
			holder = (ViewHolder) convertview.getTag();
		}
		
		System.out.println(entity.getKey());
		holder.key.setText(entity.getKey());
		// Values longer than 15 characters, for example 16, are shown at text size 10, the rest at
		// 14, so a recycled row gets its size back.
		if(entity.getvalue().length() > 15){
			holder.value.setTextSize(10);
		}else{
			holder.value.setTextSize(14);
		}
		holder.value.setText(entity.getvalue());
		return convertview;
	}
	class ViewHolder{
		TextView key;
		TextView value;
		circularImage imageValue;
	}
}
