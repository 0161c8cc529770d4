/*
 * Runs the login screen and loads the user's profile after a successful login. The fields are
 * prefilled from the "user" preferences; a click checks the inputs and network, hashes userid plus
 * password, and posts them to /login-mobile on a worker thread. loginHandler handles the reply: on
 * success it stores the credentials and starts a second request to /teacherdata/getData.
 * userinfoHandler copies that profile into the static constants and the preferences, then opens
 * the homepage and finishes. The progress dialog stays up across both requests. onDestroy drops
 * queued messages and nulls context, so any late reply is ignored.
 */
package com.example.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.changpwd.changepwdActivity;
import com.example.constants.constants;
import com.example.homepage.homepageActivity;
import com.example.register.registerActivity;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class loginActivity extends Activity {
	private EditText userid_edittext;
	private EditText passWord_edittext;
	private Button loginbutton;
	private TextView registertextview = null;
	private String back = null;
	/**
	 * userid and passwordMD5 are set on each click. userid is read by both runnables, and
	 * passwordMD5 only by loginRunnable.
	 */
	private String userid, password, passwordMD5;
	private Context context = null;

	private SharedPreferences mySharedPreferences = null;
	private SharedPreferences.Editor editor = null;

	ProgressDialog MyDialog = null;
	private TextView forget_textview = null;
	private String lastname = null;// 上一次登录的账号
	private CheckBox rememberPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_newlogin);
		context = this;
		MyDialog = new ProgressDialog(this);
		MyDialog.setCanceledOnTouchOutside(false);
		MyDialog.setTitle(null);
		MyDialog.setMessage("登录中,请稍候...");
		mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		editor = mySharedPreferences.edit();
		// Restores the last successful username and password into the fields, and remembers the
		// username in lastname for the user-change check after login.
		password = mySharedPreferences.getString("password", "");
		String username = mySharedPreferences.getString("userName", "");
		lastname = username;

		userid_edittext = (EditText) findViewById(R.id.newlogin_userid);
		passWord_edittext = (EditText) findViewById(R.id.newlogin_userpassword);
		passWord_edittext.setText(password);
		userid_edittext.setText(username);

		forget_textview = (TextView) findViewById(R.id.newlogin_forget);
		forget_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(loginActivity.this, changepwdActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});

		loginbutton = (Button) findViewById(R.id.newlogin_loginbutton);
		registertextview = (TextView) this.findViewById(R.id.newlogin_register);
		registertextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(loginActivity.this, registerActivity.class);
				startActivity(intent);
			}
		});
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userid = userid_edittext.getText().toString();
				password = passWord_edittext.getText().toString();
				System.out.println("userid=" + userid);
				String temp = userid + password;
				// The hash input is the username followed by the password, e.g. "tom" and "123"
				// hash "tom123". It is computed before the empty-field checks, even when they then
				// reject the click.
				passwordMD5 = getMD5Str(temp);
				if (userid.isEmpty()) {
					String title = "请填写用户名";
					Tools.createFailSweetDialog(context, title, "");
				} else if (password.isEmpty()) {
					String title = "请填写密码";
					Tools.createFailSweetDialog(context, title, "");
				} else {
					// The dialog is shown only when a request actually starts. Either handler
					// dismisses it later.
					if (netState.isNetOk(context)) {
						MyDialog.show();
						new Thread(loginRunnable).start();
					} else {
						Tools.createNetFailSweetDialog(context);
					}
				}
			}
		});
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters. Each byte is masked with 0xFF to read
	 * it unsigned, and single-digit values get a leading "0". For example, byte 0x0a gives "a",
	 * which is written as "0a". A missing MD5 algorithm ends the process.
	 */
	public static String getMD5Str(String str) {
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
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	/**
	 * A null context means onDestroy has run, so a late reply is dropped. A reply of null or
	 * "fail" is treated as a network error. "no user" means bad credentials, and any other text
	 * counts as a successful login.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (context == null) {
				return;
			}
			if (msg.what == 0) {
				MyDialog.dismiss();
				String title = "网络错误";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);
			} else {
				String res = (String) msg.obj;
				if (res == null) {
					MyDialog.dismiss();
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else if (res.equals("fail")) {
					MyDialog.dismiss();
					String title = "网络错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else if (res.equals("no user")) {
					MyDialog.dismiss();
					String title = "用户名或者密码错误";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					// 如果上次登录的不是这一个用户，那么就清除所有缓存，保证再加入缓存的存在
					if (!lastname.equals(userid)) {
						editor.clear().commit();
					}
					// lastname comes from onCreate, so the comparison is against the account saved
					// when this screen opened. The clear runs before these writes so the new
					// credentials survive it.
					editor.putString("userName", userid).commit();
					editor.putString("password", password).commit();
					constants.user = userid;
					// The dialog is left showing on purpose. userinfoHandler dismisses it after
					// the profile request finishes.
					new Thread(userinfoRunnable).start();
				}
			}
		}
	};

	/**
	 * Sends the typed username and the hash. A thrown exception becomes message 0 and any reply
	 * becomes message 1.
	 */
	Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", userid);
			params.put("password", passwordMD5);
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/login-mobile", params);
				loginHandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				loginHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	/**
	 * Dismisses the dialog first, so every outcome below ends the wait.
	 */
	Handler userinfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (context == null) {
				return;
			}
			MyDialog.dismiss();
			if (msg.what == 1) {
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
						// A JSONException stops copying at the first missing or mistyped key.
						// Because the Intent follows the catch, the homepage still opens with the
						// values copied so far.
						JSONObject obj = new JSONObject(str);
						System.out.println("服务器端返回数据为" + str);
						constants.address = obj.getString("address");
						constants.user = obj.getString("user");
						constants.category = obj.getString("category");
						constants.name = obj.getString("name");
						constants.subject = obj.getString("subject");
						constants.sex = obj.getString("sex");
						constants.teachingtime = obj.getString("teachingtime");
						constants.certify = obj.getString("certify");
						// expectedsalary is read as an int and kept as text in both
						// constants.price and the preferences.
						constants.price = obj.getInt("expectedsalary") + "";

						// rating and video are optional, with defaults of 0 and "". The keys after
						// them (lat, lon, imgpath) have no fallback.
						if (obj.has("rating")) {
							constants.rating = obj.getDouble("rating");
						} else {
							constants.rating = 0;
						}

						if (obj.has("video")) {
							constants.video = obj.getString("video");
						} else {
							constants.video = "";
						}

						editor.putString("address", constants.address).commit();
						editor.putString("user", constants.user).commit();
						editor.putString("category", constants.category).commit();
						editor.putString("name", constants.name).commit();
						editor.putString("subject", constants.subject).commit();
						editor.putString("sex", constants.sex).commit();
						editor.putString("teachingtime", constants.teachingtime).commit();
						editor.putString("certify", constants.certify).commit();
						editor.putString("expectedsalary", constants.price).commit();
						editor.putString("rating", constants.rating + "").commit();
						// With no comments key, "[]" is stored so readers always find JSON array
						// text.
						if (obj.has("comments"))
							editor.putString("comments", obj.getString("comments")).commit();
						else
							editor.putString("comments", "[]").commit();
						editor.putString("lat", obj.getString("lat")).commit();
						editor.putString("lon", obj.getString("lon")).commit();
						editor.putString("imgpath", obj.getString("imgpath")).commit();
						editor.putString("video", constants.video).commit();
						editor.putString("certify", obj.getString("certify")).commit();
						System.out.println("price=" + constants.price);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(loginActivity.this, homepageActivity.class);
					startActivity(intent);
					loginActivity.this.finish();
				}
			} else {
				String title = "网络错误";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);
			}
		};
	};

	/**
	 * Requests the profile by the typed userid rather than constants.user. Its result goes to
	 * userinfoHandler as message 1, or message 0 on an exception.
	 */
	Runnable userinfoRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", userid);
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/teacherdata/getData", params);
				userinfoHandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				userinfoHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	protected void onDestroy() {
		System.out.println("in login destroy");
		userinfoHandler.removeCallbacksAndMessages(null);
		loginHandler.removeCallbacksAndMessages(null);
		userid_edittext = null;
		passWord_edittext = null;
		loginbutton = null;
		registertextview = null;
		back = null;
		userid = null;
		password = null;
		passwordMD5 = null;
		context = null;
		mySharedPreferences = null;
		editor = null;
		System.gc();
		onTrimMemory(TRIM_MEMORY_COMPLETE);
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
