/*
 * Tests the profile screen and the screens it opens. It covers name and school from the stored
 * profile, the rows of both lists, comments with the rating, and the deal list after a deal is
 * confirmed. It also covers the default head when the picture can't be downloaded.
 */
package com.example.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.constants.constants;
import com.example.mydeal.mydealActivity;
import com.example.setting.callbackActivity;
import com.example.setting.settingActivity;
import com.example.sina.AppTest;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My profile (name, category, rows), my comments and rating, my deals. */
public class PersoninfoTest extends AppTest {
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a row and returns the class name of the activity it started.
	 */
	private static String opened(personinfoActivity me, int list, int row) {
		shadowOf((ListView) me.findViewById(list)).performItemClick(row);
		return shadowOf(me).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileShowsNameAndCategoryAndRowsOpenTheirScreens() {
		logInAsTeacher();
		personinfoActivity me = Robolectric.buildActivity(personinfoActivity.class).setup().get();
		assertEquals("王老师", text(me, R.id.personinfo_name));
		// The stored category is "在校大学生_哈尔滨工业大学"; only the part after the underscore is shown.
		assertEquals("哈尔滨工业大学", text(me, R.id.personinfo_school));
		assertEquals(personDataActivity.class.getName(), opened(me, R.id.setting_list1, 0));
		assertEquals(myCommentsActivity.class.getName(), opened(me, R.id.setting_list1, 1));
		assertEquals(uploadVideoActivity.class.getName(), opened(me, R.id.setting_list1, 3));
		assertEquals(callbackActivity.class.getName(), opened(me, R.id.setting_list2, 0));
		assertEquals(settingActivity.class.getName(), opened(me, R.id.setting_list2, 1));

		// Row 2, my deals, opens no screen while the teacher has none, only a dialog.
		shadowOf((ListView) me.findViewById(R.id.setting_list1)).performItemClick(2);
		assertEquals("暂时没有接单", title(waitForDialogAfter(null)));
	}

	@Test
	public void commentsAndRatingComeFromTheProfile() {
		logInAsTeacher();
		myCommentsActivity comments = Robolectric.buildActivity(myCommentsActivity.class).setup().get();
		// The delta of 0.01 allows for float rounding of the rating.
		assertEquals(4.5f, ((RatingBar) comments.findViewById(R.id.mycomments_rating)).getRating(), 0.01);
		ListView list = (ListView) comments.findViewById(R.id.mycomment_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("很耐心", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.mycomments_listitem_comment)).getText().toString());
	}

	@Test
	public void myDealsListTheConfirmedRequests() throws Exception {
		logInAsTeacher();
		// Confirms one request directly through the server, so the deal list has a row.
		SocketHttpRequester.postString(constants.IP + "/dealinfo/confirm",
				Collections.singletonMap("id", "5e8c1a2b3c4d5e6f70810002"));
		personinfoActivity me = Robolectric.buildActivity(personinfoActivity.class).setup().get();
		shadowOf((ListView) me.findViewById(R.id.setting_list1)).performItemClick(2);
		// With a deal present, row 2 now starts the deal screen instead of showing the dialog.
		Intent deals = waitForStarted(me);
		mydealActivity mydeal = Robolectric.buildActivity(mydealActivity.class, deals).setup().get();
		ListView list = (ListView) mydeal.findViewById(R.id.myteacher_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张雨涵", ((TextView) row.findViewById(R.id.mydeal_name)).getText().toString());
		assertEquals(16, ((TextView) row.findViewById(R.id.mydeal_dealtime)).getText().length());
	}

	@Test
	public void failedAvatarDownloadShowsTheDefaultHead() {
		logInAsTeacher();
		// Points the profile at a server-side icon path while the server is down, so the download
		// must fail.
		prefs("user").edit().putString("imgpath", "teacher/icon/" + TEACHER + "icon.jpg").commit();
		new File(Environment.getExternalStorageDirectory(), "E-teacher/icon").mkdirs();
		server.stop();
		View photo = Robolectric.buildActivity(personinfoActivity.class).setup().get().findViewById(R.id.cover_user_photo);
		// The default head is set as the view's background once the download fails, and this
		// happens asynchronously.
		waitUntil(() -> photo.getBackground() != null);
	}
}
