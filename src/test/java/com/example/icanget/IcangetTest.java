/*
 * Checks the open-requests screen end to end. A teacher opens a request from the pull-to-refresh
 * list, sees its details, applies once and is refused a second time. After a pull, the request is
 * gone from the list.
 */
package com.example.icanget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sina.AppTest;
import com.example.sina.R;
import com.example.tools.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IcangetTest extends AppTest {
	private static final String OPEN_TO_ANY = "5e8c1a2b3c4d5e6f70810003";

	/**
	 * With header and footer views, ListView wraps the adapter in HeaderViewListAdapter;
	 * unwrapping it counts only the data rows.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A row's value, which keeps a readable size: this screen sets none. */
	private static String shown(ListView detail, int row) {
		TextView value = (TextView) detail.getAdapter().getView(row, null, detail)
				.findViewById(R.id.studentdetail_item_text);
		assertTrue(value.getTextSize() > 0);
		return value.getText().toString();
	}

	private static void pullDown(XListView list) {
		long now = SystemClock.uptimeMillis();
		// Down at y 10, move to 400, then up: the 390-pixel move adds 195 to the header pull, past
		// its 60-pixel threshold, so the release triggers a refresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void applyForAFittingRequestThenItIsHiddenAfterRefresh() {
		logInAsTeacher();
		icanGetActivity ican = Robolectric.buildActivity(icanGetActivity.class).setup().get();
		XListView list = (XListView) ican.findViewById(R.id.icanget_listview);
		waitUntil(() -> rows(list).getCount() == 2);
		// Position 1, because the XListView header is row 0.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(ican).getNextStartedActivity();
		assertTrue(detail.getStringExtra("studentinfo").contains(OPEN_TO_ANY));

		icangetStudentDetailActivity request = Robolectric.buildActivity(icangetStudentDetailActivity.class, detail)
				.setup().get();
		ListView shownRows = (ListView) request.findViewById(R.id.studentdetail_listview);
		assertEquals("不限", shown(shownRows, 5));
		// This matches changeStrToSubject on the code "@&B": '@' is 64, index 0, grade 0, subject
		// 0; 'B' is index 2, grade 0, subject 2.
		assertEquals("高一数学,高一物理", shown(shownRows, 7));
		assertEquals("50-100元", shown(shownRows, 8));
		assertEquals("不限", shown(shownRows, 9));
		request.findViewById(R.id.studentdetail_confirm_button).performClick();
		Dialog applied = waitForDialogAfter(null);
		assertEquals("申请成功", title(applied));
		assertEquals(1, server.applicants(OPEN_TO_ANY).size());
		assertTrue(server.applicants(OPEN_TO_ANY).get(0).startsWith(TEACHER + "&"));
		request.findViewById(R.id.studentdetail_confirm_button).performClick();
		assertEquals("已经确认过了", title(waitForDialogAfter(applied)));
		// The count stays at one, so the refused second apply added no applicant.
		assertEquals(1, server.applicants(OPEN_TO_ANY).size());

		pullDown(list);
		// After the refresh one row is left, and it is the other request.
		waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("陈思雨", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.findmestudent_name))
				.getText().toString());
	}
}
