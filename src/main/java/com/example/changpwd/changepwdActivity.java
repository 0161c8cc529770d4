/*
 * Lets a user reset a password after proving the phone number with an SMS code. The get-code
 * button starts a worker that sends a fresh code through the SMS REST client and keeps it in code.
 * The submit button checks the typed code against it, and only then does a second worker post the
 * new password hash to the backend. Each worker reports back through its own Handler, which runs
 * on the main thread and shows the outcome. hasSend limits code requests to one per 60 seconds.
 */
package com.example.changpwd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.example.constants.constants;
import com.example.login.loginActivity;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改或找回密码：短信验证码确认手机号后，向服务器提交新密码（用户名加密码的MD5）
 */
public class changepwdActivity extends Activity {
	private EditText userid_edittext;
	private EditText usercode_edittext;
	private EditText passWord_edittext;
	private String userid;
	private String password;
	/**
	 * Holds the last code generated for SMS and stays null until a send runs, so a submit before
	 * any send fails the code check, since no typed text equals null.
	 */
	private String code = null;
	/**
	 * True for 60 seconds after a code request: set by the click and reset by the timer task.
	 */
	private boolean hasSend = false;
	private Context context = null;
	private ProgressBar process;
	private SharedPreferences.Editor editor = null;

	/**
	 * Runs on the main thread; what is 1 when the SMS was accepted and 0 otherwise.
	 */
	Handler postCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, msg.what == 1 ? "验证码已经发送,请注意查收" : "验证码发送失败", Toast.LENGTH_SHORT).show();
		}
	};

	Runnable postCodeRunnable = new Runnable() {
		public void run() {
			CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
			restAPI.init("app.cloopen.com", "8883");
			restAPI.setAccount("YOUR_ACCOUNT_SID", "YOUR_AUTH_TOKEN");
			restAPI.setAppId("YOUR_APP_ID");
			// The code is stored before the send, so the submit check compares against it even
			// when the send then fails.
			code = Tools.getAuthCode();
			HashMap<String, Object> result = restAPI.sendTemplateSMS(userid, "23423", new String[] { code });
			// Only a statusCode of "000000" in the reply map counts as sent.
			postCodeHandler.obtainMessage("000000".equals(result.get("statusCode")) ? 1 : 0).sendToTarget();
		}
	};

	Handler changepwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the spinner first so it disappears on every outcome.
			process.setVisibility(View.GONE);
			String res = (String) msg.obj;
			// what 1 carries the reply body, and "1" means changed; any other reply, or what 0
			// from a failed request, falls through to the network error dialog below.
			if (msg.what == 1 && "1".equals(res)) {
				// Stores the new credentials under userName and password in the user preferences
				// file, then finishes the screen only when the dialog is confirmed.
				editor.putString("userName", userid).commit();
				editor.putString("password", password).commit();
				new SweetAlertDialog(context, 2).setTitleText("修改密码成功")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								finish();
							}
						}).show();
			} else if (msg.what == 1 && "no user".equals(res)) {
				Tools.createFailSweetDialog(context, "该用户尚未注册", "请检查手机号码");
			} else {
				Tools.createFailSweetDialog(context, "网络错误", "请检查一下网络设置");
			}
		}
	};

	Runnable changepwdRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", userid);
			// The server receives the MD5 of the user id and plain password joined together; for
			// example, user u1 with password p1 hashes the text u1p1.
			params.put("password", loginActivity.getMD5Str(userid + password));
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/register/changepwd", params);
				changepwdHandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				// Any exception from postString, such as a timeout or a non-2xx status, becomes
				// what 0.
				changepwdHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_changepwd);
		context = this;
		process = MyProgressBar.createProgressBar(this, null);
		process.setVisibility(View.GONE);
		// One editor for the user preferences file, reused by the success handler.
		editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		userid_edittext = (EditText) findViewById(R.id.changpwd_userid);
		usercode_edittext = (EditText) findViewById(R.id.changepwd_usercode);
		passWord_edittext = (EditText) findViewById(R.id.changepwd_userpassword);
		findViewById(R.id.register_getcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new request also needs exactly 11 characters in the user id field; any other
				// length does nothing and shows no message.
				if (hasSend) {
					Toast.makeText(context, "您已经发送过验证码了，请60秒后重试", Toast.LENGTH_SHORT).show();
				} else if (userid_edittext.getText().length() == 11) {
					hasSend = true;
					final Timer timer = new Timer();
					// After 60000 ms the task allows sending again and cancels its own timer so
					// the timer thread ends.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							hasSend = false;
							timer.cancel();
						}
					}, 1000 * 60);
					// The number is captured here for the SMS worker; submit reads the field again
					// on its own.
					userid = userid_edittext.getText().toString();
					new Thread(postCodeRunnable).start();
				}
			}
		});
		findViewById(R.id.changepwd_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userid = userid_edittext.getText().toString();
				password = passWord_edittext.getText().toString();
				// Checks run in this order: user id, password, code, then network; the first
				// failure shows its dialog and nothing is posted.
				if (userid.isEmpty()) {
					Tools.createFailSweetDialog(context, "请填写用户名", "");
				} else if (password.isEmpty()) {
					Tools.createFailSweetDialog(context, "请填写密码", "");
				} else if (!usercode_edittext.getText().toString().equals(code)) {
					Tools.createFailSweetDialog(context, "验证码输入错误", "");
				} else if (netState.isNetOk(context)) {
					process.setVisibility(View.VISIBLE);
					new Thread(changepwdRunnable).start();
				} else {
					Tools.createNetFailSweetDialog(context);
				}
			}
		});
	}
}
