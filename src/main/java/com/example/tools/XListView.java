/*
 * Wraps ListView with a pull-to-refresh header and a tap-to-load footer. onTouchEvent grows the
 * header's top padding while the list is at its top. On release past the threshold it sets
 * refreshing and calls onRefresh; the caller must then call stopRefresh, which collapses the
 * header, or later pulls are ignored. The footer stays hidden until setPullLoadEnable(true), calls
 * onLoadMore on click, and keeps its loading state until stopLoadMore.
 */
package com.example.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sina.R;

/**
 * A ListView with a pull-down header that asks its listener to refresh, and a "load more" footer.
 * The header is row 0, so item positions start at 1.
 */
public class XListView extends ListView {
	private static final int PULL_TO_REFRESH = 60; // pixels the header must be pulled down

	private final View header;
	private final TextView headerHint;
	private final View headerProgress;
	private final View footer;
	private final TextView footerHint;
	private final View footerProgress;
	private IXListViewListener listener;
	private float lastY = -1;
	/**
	 * Current header padding in pixels; written only through setHeaderPull, so the padding and
	 * this value stay equal.
	 */
	private int pulled = 0;
	private boolean refreshing = false;
	private boolean loading = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// The header is added in the constructor, before any adapter is set, and false makes it
		// unselectable.
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderPull(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// This only applies at the top of the list: a downward move starts the pull, and once
			// the header is pulled an upward move shrinks it.
			if (!refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || deltaY > 0)) {
				// Finger travel is halved and clamped at zero: a 130-pixel drag gives 65, just
				// past the 60 needed.
				setHeaderPull(Math.max(0, pulled + (int) (deltaY / 2)));
				headerHint.setText(pulled > PULL_TO_REFRESH ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		// Any other action, such as up or cancel, ends the gesture.
		default:
			lastY = -1;
			if (!refreshing && pulled > PULL_TO_REFRESH) {
				refreshing = true;
				headerProgress.setVisibility(VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// A second click while loading, or a click with no listener, does nothing.
		if (!loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	private void setHeaderPull(int pixels) {
		pulled = pixels;
		header.setPadding(0, pixels, 0, 0);
	}
}
