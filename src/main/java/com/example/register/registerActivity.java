/*
 * Registers a new account on a phone-number form. One button sends an SMS verification code from a
 * background thread. The other checks the fields and the typed code, then posts the user id and an
 * MD5 of id plus password to the server. Each network call runs as a Runnable on a new thread and
 * passes its result to a matching Handler, which updates the UI on the main thread. A successful
 * registration saves the credentials in the "user" preferences and chains a second request for
 * profile data; only after that reply does it open the home page and close this screen.
 */
package com.example.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.example.constants.constants;
import com.example.homepage.homepageActivity;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class registerActivity extends Activity {
	private Button authcode;
	private Button registerbutton;
	private EditText userid_edittext;
	private EditText passWord_edittext;
	private EditText usercode_edittext;

	private String userid;
	private String password;
	private CheckBox rememberPassword;
	private String back = null;
	private Context context = null;

	private SharedPreferences mySharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Set when a code is sent and cleared by a timer 60 seconds later; while it is set, the
	 * get-code button only shows a wait toast.
	 */
	public boolean hasSend = false;
	/**
	 * Holds the last generated verification code. It stays null until a send is attempted, so
	 * registering before that always fails the code check, because equals(null) is false.
	 */
	private String code = null;
	private ProgressBar process;
	private String passwordMD5;

	/**
	 * Created during field initialization on the main thread, so its messages are handled there;
	 * what 1 means the SMS gateway reported success, and any other value means failure.
	 */
	Handler postCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(registerActivity.this.context, "验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(registerActivity.this.context, "验证码发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	Runnable postCodeRunnable = new Runnable() {
		public void run() {
			CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
			restAPI.init("app.cloopen.com", "8883");

			restAPI.setAccount("YOUR_ACCOUNT_SID", "YOUR_AUTH_TOKEN");

			restAPI.setAppId("YOUR_APP_ID");

			// The code is stored before sending, so it is kept for comparison even if the send
			// then fails.
			code = Tools.getAuthCode();
			System.out.println("自动生成的验证码为" + authcode);
			HashMap<String, Object> result = restAPI.sendTemplateSMS(userid_edittext.getText().toString(), "23423",
					new String[] { code });

			System.out.println("SDKTestGetSubAccounts result=" + result);
			// A status code of all zeros signals success; the data map is only logged, and the UI
			// gets just a success or failure message.
			if ("000000".equals(result.get("statusCode"))) {
				// 正常返回输出data包体信息（map）
				HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
				Set<String> keySet = data.keySet();
				for (String key : keySet) {
					Object object = data.get(key);
					System.out.println(key + " = " + object);
				}
				postCodeHandler.obtainMessage(1).sendToTarget();
			} else {
				postCodeHandler.obtainMessage(0).sendToTarget();
				// 异常返回输出错误码和错误信息
				System.out.println("错误码=" + result.get("statusCode") + " 错误信息= " + result.get("statusMsg"));
			}
		}
	};

	/**
	 * Receives what 0 when the request threw, otherwise what 1 with the raw reply. A null reply or
	 * -1 is shown as a network error, 2 as a taken user name, and any other value counts as
	 * success.
	 */
	Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
			process.setVisibility(View.GONE);
			if (msg.what == 0) {
				String title = "网络错误";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);

			} else {
				String res = (String) msg.obj;
				if (res == null) {
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else if (res.equals("-1")) {
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else if (res.equals("2")) {
					String title = "该用户名已经被注册";
					String text = "请更换用户名，重新注册";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					// Clearing first drops any earlier account's saved fields before the new name
					// and password are written.
					editor.clear().commit();
					editor.putString("userName", userid).commit();
					editor.putString("password", password).commit();
					constants.user = userid;
					// Profile setup is a second request, so the page change waits for
					// userinfoHandler.
					new Thread(userinfoRunnable).start();
				}
			}
		}
	};
	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", userid);
			// Only the hash goes to the server; the plain password stays in its field so it can be
			// saved locally after success.
			params.put("password", passwordMD5);
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/register/teacher", params);
				registerHandler.obtainMessage(1, res).sendToTarget();

			} catch (Exception e) {
				registerHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	/**
	 * A null or fail reply is shown as a network error. Any other reply leads to the home page
	 * even when it is not valid JSON, because the parse exception is caught before the navigation.
	 */
	Handler userinfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				process.setVisibility(View.GONE);
				String str = (String) msg.obj;
				System.out.println("str=" + str);
				if (str == null) {
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else if (str.equals("fail")) {
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					try {
						// The parsed object is discarded. The call only tests the reply, and a
						// parse failure skips the blanking of the profile keys below.
						new JSONObject(str);
						System.out.println("服务器端返回数据为" + str);

						editor.putString("address", "").commit();
						editor.putString("user", "").commit();
						editor.putString("category", "").commit();
						editor.putString("name", "").commit();
						editor.putString("subject", "").commit();
						editor.putString("sex", "").commit();
						editor.putString("teachingtime", "").commit();
						editor.putString("certify", "").commit();
						editor.putString("expectedsalary", "").commit();
						editor.putString("rating", "").commit();
						editor.putString("comments", "").commit();
						editor.putString("lat", "").commit();
						editor.putString("lon", "").commit();
						editor.putString("imgpath", "");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(registerActivity.this, homepageActivity.class);
					startActivity(intent);
					finish();

				}
			} else {
				String title = "网络错误";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);
			}

		}
	};
	Runnable userinfoRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", userid);

			try {
				String res = SocketHttpRequester.postString(constants.IP + "/teacherdata/register", params);

				userinfoHandler.obtainMessage(1, res).sendToTarget();

			} catch (Exception e) {
				userinfoHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_register);
		context = this;

		// Hidden until a registration request starts; the response handlers hide it again.
		process = MyProgressBar.createProgressBar(this, null);
		process.setVisibility(View.GONE);

		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		userid_edittext = (EditText) findViewById(R.id.register_userid);
		passWord_edittext = (EditText) findViewById(R.id.register_userpassword);
		usercode_edittext = (EditText) findViewById(R.id.register_usercode);
		authcode = (Button) findViewById(R.id.register_getcode);
		authcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasSend == true) {
					Toast.makeText(registerActivity.this, "您已经发送过验证码了，请60秒后重试", Toast.LENGTH_SHORT).show();
				}
				if (hasSend == false) {
					// Only the length is checked, as a quick test for an 11-digit mobile number;
					// other input is just logged, with no message to the user.
					if (userid_edittext.getText().length() != 11) {
						System.out.println("手机号码输入错误");
					} else {
						System.out.println("发送验证码");
						// Set before the thread starts, so a second tap during the send is already
						// rejected.
						hasSend = true;
						Timer timer = new Timer();
						TimerTask task = new TimerTask() {

							@Override
							public void run() {
								hasSend = false;
								// Cancelling ends the timer's thread after its single run.
								timer.cancel();
							}
						};
						timer.schedule(task, 1000 * 60);
						new Thread(postCodeRunnable).start();
					}
				}

			}
		});

		registerbutton = (Button) findViewById(R.id.register_registerbutton);
		registerbutton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				userid = userid_edittext.getText().toString();
				password = passWord_edittext.getText().toString();

				System.out.println("userid=" + userid);
				// the server receives the MD5 of user id and password
				String temp = userid + password;
				// Hashed before validation, so this runs even when the fields turn out to be
				// empty.
				passwordMD5 = getMD5Str(temp);
				String tempcode = usercode_edittext.getText().toString();
				// Checks run in order: user name, password, then the SMS code, and the first one
				// that fails shows its dialog.
				if (userid.isEmpty()) {
					String title = "请填写用户名";
					Tools.createFailSweetDialog(context, title, "");
				}
				else if (password.isEmpty()) {
					String title = "请填写密码";
					Tools.createFailSweetDialog(context, title, "");
				} 
				else if (!tempcode.equals(code)) {
					String title = "验证码输入错误";
					Tools.createFailSweetDialog(context, title, "");
				} else {
					// The network state is checked first, so a tap while offline shows a dialog
					// instead of starting a request.
					if (netState.isNetOk(context)) {
						process.setVisibility(View.VISIBLE);
						new Thread(registerRunnable).start();

					} else {
						Tools.createNetFailSweetDialog(context);
					}
				}

			}

		});
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of str as 32 lowercase hex characters; if MD5 is
	 * unavailable, the process exits.
	 */
	private String getMD5Str(String str) {

		MessageDigest messageDigest = null;

		try {

			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {

			System.out.println("NoSuchAlgorithmException caught!");

			System.exit(-1);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {

			// toHexString drops leading zeros, so single-digit bytes are padded. For example, byte
			// 0x0A gives a, which is written as 0a, keeping two characters for each of the 16
			// bytes.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {

				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));

			} else {

				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));

			}

		}

		return md5StrBuff.toString();

	}

}
