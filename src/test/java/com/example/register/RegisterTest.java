package com.example.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.changpwd.changepwdActivity;
import com.example.homepage.homepageActivity;
import com.example.login.loginActivity;
import com.example.sina.AppTest;
import com.example.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SmsGateway;

/** Register and change the password, each confirmed by the code the SMS gateway delivered. */
public class RegisterTest extends AppTest {
	/**
	 * Resets toasts so the wait sees only the toast this click raises, then returns the latest
	 * code the gateway holds for that phone.
	 */
	private static String sendCode(Activity activity, int phoneField, String phone) {
		type(activity, phoneField, phone);
		ShadowToast.reset();
		activity.findViewById(R.id.register_getcode).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已经发送,请注意查收", ShadowToast.getTextOfLatestToast());
		return SmsGateway.lastCodeTo(phone);
	}

	private static registerActivity register(String phone, boolean rightCode) {
		registerActivity register = Robolectric.buildActivity(registerActivity.class).setup().get();
		String code = sendCode(register, R.id.register_userid, phone);
		type(register, R.id.register_userpassword, "secret");
		// A wrong code is the right one with "0" in front, e.g. "0482913" for "482913".
		type(register, R.id.register_usercode, rightCode ? code : "0" + code);
		register.findViewById(R.id.register_registerbutton).performClick();
		return register;
	}

	@Test
	public void registerWithTheSmsCodeOpensHomePageAndThePhoneIsThenTaken() {
		// Gives "139" plus eight digits, since 10000000 + (0..89999999) stays within
		// 10000000..99999999. For example, a remainder of 12345678 gives "13922345678".
		String phone = "139" + (10000000 + System.currentTimeMillis() % 90000000);
		register(phone, false);
		// This is read without waiting, so the wrong-code dialog must appear during the click
		// itself.
		assertEquals("验证码输入错误", title(ShadowDialog.getLatestDialog()));
		Intent home = waitForStarted(register(phone, true));
		assertEquals(homepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(phone, prefs("user").getString("userName", ""));

		// The backend now holds this phone, so registering it again brings the refusal dialog.
		register(phone, true);
		assertEquals("该用户名已经被注册", title(waitForDialogAfter(ShadowDialog.getLatestDialog())));
	}

	@Test
	public void forgottenPasswordIsChangedThenLogsIn() {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		// The forget link starts change-password with flag "1", and that screen is built from the
		// same intent.
		login.findViewById(R.id.newlogin_forget).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		assertEquals("1", forget.getStringExtra("flag"));
		changepwdActivity change = Robolectric.buildActivity(changepwdActivity.class, forget).setup().get();
		String code = sendCode(change, R.id.changpwd_userid, TEACHER);
		type(change, R.id.changepwd_userpassword, "newpass");
		type(change, R.id.changepwd_usercode, code);
		change.findViewById(R.id.changepwd_button).performClick();
		// Null as the earlier dialog accepts any message dialog that appears.
		Dialog done = waitForDialogAfter(null);
		assertEquals("修改密码成功", title(done));
		click(done, R.id.confirm_button);
		// Confirming the success dialog finishes the change-password screen.
		assertTrue(change.isFinishing());

		// A new login screen comes up already filled with the teacher and the new password, and
		// logging in with them reaches the home page.
		loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
		assertEquals(TEACHER, ((TextView) again.findViewById(R.id.newlogin_userid)).getText().toString());
		assertEquals("newpass", ((TextView) again.findViewById(R.id.newlogin_userpassword)).getText().toString());
		again.findViewById(R.id.newlogin_loginbutton).performClick();
		assertEquals(homepageActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
	}

	@Test
	public void unknownPhoneCannotChangeItsPassword() {
		// This screen is built without the forget intent. The gateway still sends a code for the
		// unknown phone, but the change is refused.
		changepwdActivity change = Robolectric.buildActivity(changepwdActivity.class).setup().get();
		type(change, R.id.changepwd_usercode, sendCode(change, R.id.changpwd_userid, "13700000000"));
		type(change, R.id.changepwd_userpassword, "newpass");
		change.findViewById(R.id.changepwd_button).performClick();
		assertEquals("该用户尚未注册", title(waitForDialogAfter(null)));
	}
}
