/*
 * Checks that each of the three tabs hosts its screen under its label, and that pressing back in a
 * tab and answering the exit dialog finishes the home screen.
 */
package com.example.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.findmestudent.findmestudentActivity;
import com.example.icanget.icanGetActivity;
import com.example.personinfo.personinfoActivity;
import com.example.sina.AppTest;
import com.example.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomepageTest extends AppTest {
	@Test
	public void threeTabsStartTheirScreensAndTheExitDialogLeaves() {
		logInAsTeacher();
		homepageActivity home = Robolectric.buildActivity(homepageActivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		Class<?>[] screens = { findmestudentActivity.class, icanGetActivity.class, personinfoActivity.class };
		String[] labels = { "选我的学生", "可接的单", "我" };
		// Switching tabs makes that tab's activity current, so the class is read after each
		// switch.
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			assertEquals(screens[i], home.getCurrentActivity().getClass());
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview);
			assertEquals(labels[i], label.getText().toString());
		}

		Activity me = home.getCurrentActivity();
		// Back is pressed in the tab's own activity, not the host, and the exit dialog still
		// appears.
		me.onBackPressed();
		Dialog exit = waitForDialogAfter(null);
		assertTrue(title(exit).startsWith("是否退出"));
		// In the exit dialog, the cancel button is the one that leaves.
		click(exit, R.id.cancel_button);
		assertTrue(home.isFinishing());
	}
}
