/*
 * Binds personinfoItemEntity rows, an icon bitmap and a label, to listitem_personinfo for the
 * profile menu, reusing row views that the ListView hands back.
 */
package com.example.personinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sina.R;

import java.util.ArrayList;

//个人中心列表的适配器，每行显示图标和文字
public class personinfoAdapter extends BaseAdapter {
	private ArrayList<personinfoItemEntity> list;
	private LayoutInflater flater;

	public personinfoAdapter(Context context, ArrayList<personinfoItemEntity> list) {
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
		// Both the icon and the text are set on every call, so a reused row shows only the current
		// entry.
		if (convertview == null) {
			convertview = flater.inflate(R.layout.listitem_personinfo, parent, false);
		}
		// A null bitmap clears the icon, since setImageBitmap(null) shows nothing.
		personinfoItemEntity entity = list.get(position);
		((ImageView) convertview.findViewById(R.id.personinfo_item_icon)).setImageBitmap(entity.getBitmap());
		((TextView) convertview.findViewById(R.id.personinfo_item_text)).setText(entity.getText());
		return convertview;
	}
}
