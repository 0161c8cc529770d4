/*
 * Binds studentEntity rows to the listitem_student layout for the chosen-me list, reusing a row
 * view when the ListView passes one back.
 */
package com.example.findmestudent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sina.R;

import java.util.ArrayList;

//学生列表的适配器：性别图标、姓名、学校和地址
public class studentAdapter extends BaseAdapter {
	private ArrayList<studentEntity> list;
	private LayoutInflater flater;

	public studentAdapter(Context context, ArrayList<studentEntity> list) {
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
		if (convertview == null) {
			// A row is inflated only when there is none to reuse; every view is set again below,
			// so no old values carry over.
			convertview = flater.inflate(R.layout.listitem_student, parent, false);
		}
		// A sex equal to 男 picks the boy icon, and any other value, including null, picks the girl
		// icon.
		studentEntity entity = list.get(position);
		((ImageView) convertview.findViewById(R.id.findmestudent_item_pic))
				.setImageResource("男".equals(entity.getSex()) ? R.drawable.icon_boy : R.drawable.icon_girl);
		((TextView) convertview.findViewById(R.id.findmestudent_name)).setText(entity.getName());
		((TextView) convertview.findViewById(R.id.findmestudent_school)).setText(entity.getSchool());
		((TextView) convertview.findViewById(R.id.findmestudent_address)).setText(entity.getLocation());
		return convertview;
	}
}
