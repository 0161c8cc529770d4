package com.example.personinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the profile, data and detail screens, declared in their layouts. */
public class CornerListView extends ListView {
	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
