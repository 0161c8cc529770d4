/*
 * Binds studentDetailEntity rows, each a title and a text, to the listitem_studentdetail layout,
 * inflating a new row on every call.
 */
package com.example.findmestudent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sina.R;

import java.util.ArrayList;

//学生详情列表的适配器：每行为信息名称和内容，设置了字体大小时才使用它
public class studentDetaiAdapter extends BaseAdapter {
	private ArrayList<studentDetailEntity> list;
	private LayoutInflater flater;

	public studentDetaiAdapter(Context context, ArrayList<studentDetailEntity> list) {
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
		// Rows are not recycled: a size set on one row must not carry over to another.
		View row = flater.inflate(R.layout.listitem_studentdetail, parent, false);
		studentDetailEntity entity = list.get(position);
		TextView title = (TextView) row.findViewById(R.id.studentdetail_item_title);
		TextView text = (TextView) row.findViewById(R.id.studentdetail_item_text);
		title.setText(entity.getButtonText());
		text.setText(entity.getInfo());
		// Only a positive size overrides both views, and 0 or less keeps the layout's size; the
		// one-argument setTextSize takes sp units.
		if (entity.getSize() > 0) {
			title.setTextSize(entity.getSize());
			text.setTextSize(entity.getSize());
		}
		return row;
	}
}
