/*
 * Drives a teacher through the list of students who chose them: open a row, confirm it, call from
 * the success dialog, then see a second confirm refused and the list shrink by one. A second test
 * stops the backend and expects the fail dialog.
 */
package com.example.findmestudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sina.AppTest;
import com.example.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindmestudentTest extends AppTest {
	private static final String CHOSEN = "5e8c1a2b3c4d5e6f70810001";

	@Test
	public void confirmAStudentWhoChoseMeThenCallThem() {
		logInAsTeacher();
		findmestudentActivity list = Robolectric.buildActivity(findmestudentActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.findmestudentstudent_listview);
		// The rows load in the background, so the test waits for both before reading them.
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.findmestudent_name);
		assertEquals("李明轩", name.getText().toString());
		// Position 0 is the row whose name was just checked.
		shadowOf(rows).performItemClick(0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(studentDetailActivity.class.getName(), detail.getComponent().getClassName());

		studentDetailActivity student = Robolectric.buildActivity(studentDetailActivity.class, detail).setup().get();
		student.findViewById(R.id.studentdetail_confirm_button).performClick();
		Dialog done = waitForDialogAfter(null);
		assertEquals("接单成功", title(done));
		assertEquals(1, server.dealCount(TEACHER));
		// In the success dialog, the cancel button is the one that starts the phone call.
		click(done, R.id.cancel_button);
		Intent call = shadowOf(student).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13904510001", call.getDataString());

		student.findViewById(R.id.studentdetail_confirm_button).performClick();
		assertEquals("已经确认过了", title(waitForDialogAfter(done)));
		// A fresh screen reloads the list; after the confirm only one row is left.
		findmestudentActivity again = Robolectric.buildActivity(findmestudentActivity.class).setup().get();
		ListView left = (ListView) again.findViewById(R.id.findmestudentstudent_listview);
		waitUntil(() -> left.getAdapter().getCount() == 1);
	}

	@Test
	public void unreachableBackendShowsTheFailDialog() {
		logInAsTeacher();
		server.stop();
		Robolectric.buildActivity(findmestudentActivity.class).setup();
		assertEquals("获取失败", title(waitForDialogAfter(null)));
	}
}
