/*
 * Adds an indeterminate ProgressBar to the activity's android.R.id.content FrameLayout, centred at
 * wrap-content size.
 */
package com.example.sina;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinning progress bar centred over the activity's content; the caller shows and hides it. */
public class MyProgressBar {
	public static ProgressBar createProgressBar(Activity activity, Drawable drawable) {
		ProgressBar progressBar = new ProgressBar(activity);
		// A null drawable keeps the platform's default spinner.
		if (drawable != null) {
			progressBar.setIndeterminateDrawable(drawable);
		}
		// The content frame already holds the layout from setContentView, so the bar added after
		// it draws on top; the callers shown hide it straight away.
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return progressBar;
	}
}
