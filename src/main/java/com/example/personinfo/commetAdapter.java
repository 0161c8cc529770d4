/*
 * Shows each commentEntity as one text row in the listitem_comment layout. The list reference is
 * held, not copied, so changes to it appear once the owner notifies the adapter.
 */
package com.example.personinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sina.R;

import java.util.ArrayList;

//我的评价列表的适配器，每行显示一条评价
public class commetAdapter extends BaseAdapter {
	private ArrayList<commentEntity> list;
	private LayoutInflater flater;

	public commetAdapter(Context context, ArrayList<commentEntity> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// Recycled rows are reused, and the text is set on every call, so an old comment never
		// stays visible.
		if (convertview == null) {
			convertview = flater.inflate(R.layout.listitem_comment, parent, false);
		}
		((TextView) convertview.findViewById(R.id.mycomments_listitem_comment)).setText(list.get(position).getComment());
		return convertview;
	}
}
