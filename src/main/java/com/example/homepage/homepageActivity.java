/*
 * Builds the tab bar on the deprecated TabActivity. onCreate sets the layout and then calls addTab
 * once per tab, in display order. Each indicator is a tab_item_view showing its icon and label.
 * Each tab's content is an Intent, so the host starts that activity inside the tab.
 */
package com.example.homepage;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.findmestudent.findmestudentActivity;
import com.example.icanget.icanGetActivity;
import com.example.personinfo.personinfoActivity;
import com.example.sina.R;
import com.example.tools.Tools;

/**
 * The home page: three tabs, students who chose me, requests I can take, and me. A tab screen that
 * finishes finishes the home page with it.
 */
@SuppressWarnings("deprecation")
public class homepageActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_homepage);
		tabHost = getTabHost();
		addTab("findmestudent", R.string.bottom1, R.drawable.tab_home_btn, findmestudentActivity.class);
		addTab("icanget", R.string.bottom2, R.drawable.tab_message_btn, icanGetActivity.class);
		addTab("personinfo", R.string.bottom3, R.drawable.tab_selfinfo_btn, personinfoActivity.class);
	}

	/**
	 * The tag names the tab inside the host; label and icon are resource ids shown in the
	 * indicator.
	 */
	private void addTab(String tag, int label, int icon, Class<?> screen) {
		// Inflated with no parent, because the TabHost attaches the indicator itself.
		View item = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		((ImageView) item.findViewById(R.id.imageview)).setImageResource(icon);
		((TextView) item.findViewById(R.id.textview)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(item).setContent(new Intent(this, screen)));
	}
}
