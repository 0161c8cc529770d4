package com.example.sina;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import com.example.constants.constants;
import com.example.login.loginActivity;
import com.example.tools.SweetAlertDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.SmsGateway;
import stubserver.StubServer;

/**
 * Each test gets a fresh backend stand-in and, as on a device, mounted storage; the SMS gateway
 * stand-in runs once on 8883.
 */
@RunWith(SinaTestRunner.class)
public abstract class AppTest {
	protected static final String TEACHER = "13800000001";
	protected static final String PASSWORD = "123456";
	private static SmsGateway sms;
	protected StubServer server;

	@Before
	public void startBackend() throws Exception {
		server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
		constants.IP = server.baseUrl();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (sms == null) {
			sms = SmsGateway.start(8883);
		}
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while worker threads talk to the stand-ins. */
	protected static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a message dialog newer than the one given and returns it. */
	protected static Dialog waitForDialogAfter(Dialog before) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		return ShadowDialog.getLatestDialog();
	}

	protected static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
	}

	protected static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Logs in as the seeded teacher through the login screen, as the app does. */
	protected static loginActivity logIn(String user, String password) {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		type(login, R.id.newlogin_userid, user);
		type(login, R.id.newlogin_userpassword, password);
		while (shadowOf(login).getNextStartedActivity() != null) {
			// forget what earlier screens started
		}
		login.findViewById(R.id.newlogin_loginbutton).performClick();
		return login;
	}

	protected static Intent logInAsTeacher() {
		Intent home = waitForStarted(logIn(TEACHER, PASSWORD));
		assertNotNull(home);
		return home;
	}
}
