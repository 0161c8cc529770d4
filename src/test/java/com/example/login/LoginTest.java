/*
 * Covers logging in. A good login opens the home screen and stores the profile in the "user"
 * preferences, and a wrong password shows the fail dialog. Empty fields are refused locally, and
 * replies reaching a destroyed screen change nothing.
 */
package com.example.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.example.homepage.homepageActivity;
import com.example.sina.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {
	@Test
	public void registeredTeacherLogsInAndHomePageOpens() {
		Intent home = logInAsTeacher();
		assertEquals(homepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("王老师", prefs("user").getString("name", ""));
		assertEquals("在校大学生_哈尔滨工业大学", prefs("user").getString("category", ""));
		assertEquals("80", prefs("user").getString("expectedsalary", ""));
		assertEquals("123456", prefs("user").getString("password", ""));
	}

	@Test
	public void wrongPasswordShowsFailDialog() {
		loginActivity login = logIn(TEACHER, "654321");
		Dialog dialog = waitForDialogAfter(null);
		assertEquals("用户名或者密码错误", title(dialog));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		loginActivity login = logIn("", "");
		assertEquals("请填写用户名", title(ShadowDialog.getLatestDialog()));
		// With the server stopped, the missing-password dialog can only come from a check made
		// before any request.
		server.stop();
		logIn(TEACHER, "");
		assertEquals("请填写密码", title(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void repliesArrivingAfterTheScreenIsClosedAreDropped() {
		ActivityController<loginActivity> screen = Robolectric.buildActivity(loginActivity.class).setup();
		loginActivity login = screen.get();
		// The screen is fully destroyed before its handlers get the login reply.
		screen.pause().stop().destroy();
		login.loginHandler.obtainMessage(1, "success").sendToTarget();
		login.userinfoHandler.obtainMessage(0).sendToTarget();
		// Idling the main looper runs the queued messages; userName staying empty shows they were
		// ignored.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", prefs("user").getString("userName", ""));
	}
}
