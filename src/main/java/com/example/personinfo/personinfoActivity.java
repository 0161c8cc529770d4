/*
 * Shows the signed-in user's profile screen. The name, category and avatar come from the "user"
 * shared preferences, and two CornerListView menus send taps to other activities. The avatar is
 * read from a cached JPEG on external storage. Failing that, a worker thread fetches it over HTTP,
 * and imgHandler shows the result on the UI thread and writes it back to that cache. The deal
 * entry posts the user id to the server on another worker thread, and getDealInfohandler turns the
 * reply into an error dialog or opens the deal list.
 */
package com.example.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.constants.constants;
import com.example.mydeal.mydealActivity;
import com.example.setting.callbackActivity;
import com.example.setting.settingActivity;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.circularImage;
import com.example.tools.netState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class personinfoActivity extends Activity {
	private CornerListView cornerListView1 = null;
	private CornerListView cornerListView2 = null;
	private ArrayList<personinfoItemEntity> list1 = null;
	private ArrayList<personinfoItemEntity> list2 = null;
	private personinfoAdapter adapter1, adapter2;
	/**
	 * Copied from preferences in onCreate. Only name is re-read in onResume, and getImgRunnable
	 * overwrites imgpath with its shortened path.
	 */
	private String school = null, name = null, imgpath = null, comment = null;
	private TextView school_textview = null;
	private TextView name_textview = null;
	private SharedPreferences preferences = null;
	private circularImage cover_user_photo = null;
	/**
	 * Set by getImgRunnable on a worker thread before it sends message 1, so imgHandler reads a
	 * finished bitmap.
	 */
	private Bitmap icon = null;
	private Context context = null;
	private String user = null;
	/**
	 * True from the tap that starts the deal request until getDealInfohandler handles its reply,
	 * so taps in between start no second request.
	 */
	private boolean mydealclicked = false;
	private ProgressBar progress = null;
	private ImageView imageview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_personinfo);
		// Created hidden and shown only while the deal request is running.
		progress = MyProgressBar.createProgressBar(this, null);
		progress.setVisibility(View.GONE);
		context = this;
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty string means a field was not filled in. comments defaults to "[]", which the
		// comments item treats as having no comments.
		user = preferences.getString("userName", "");
		school = preferences.getString("category", "");
		name = preferences.getString("name", "");
		imgpath = preferences.getString("imgpath", "");
		comment = preferences.getString("comments", "[]");
		school_textview = (TextView) findViewById(R.id.personinfo_school);
		name_textview = (TextView) findViewById(R.id.personinfo_name);
		imageview = (ImageView) findViewById(R.id.setting);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(personinfoActivity.this,
						settingActivity.class);
				startActivity(intent);
			}
		});
		if (name.equals("")) {
			name_textview.setText("未填写姓名");
		} else {
			name_textview.setText(name);
		}
		if (school.equals("")) {
			school_textview.setText("未填写类别");
		} else {
			// Shows the second underscore-separated field, so a stored "1_Math" displays "Math".
			school_textview.setText(school.split("_")[1]);
		}
		cover_user_photo = (circularImage) findViewById(R.id.cover_user_photo);
		getUserIcon();
		list1 = new ArrayList<personinfoItemEntity>();
		list2 = new ArrayList<personinfoItemEntity>();
		cornerListView1 = (CornerListView) findViewById(R.id.setting_list1);
		cornerListView2 = (CornerListView) findViewById(R.id.setting_list2);
		// The lists must be filled before the adapters are built. The order setListData1 adds
		// items in gives the positions: 0 data, 1 comments, 2 deals, 3 upload.
		setListData1(list1);
		setListData2(list2);
		adapter1 = new personinfoAdapter(getApplicationContext(), list1);
		adapter2 = new personinfoAdapter(getApplicationContext(), list2);
		cornerListView1.setAdapter(adapter1);
		cornerListView2.setAdapter(adapter2);
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent(getApplicationContext(),
							personDataActivity.class);
					startActivity(intent);
				} else if (arg2 == 1) {
					// comment is only read in onCreate, so this test uses the value from when the
					// screen was created.
					if (comment.equals("[]") || comment.equals("")) {
						String msg = "暂无评价";
						Tools.createFailSweetDialog(context, msg, null);
					} else {
						Intent intent = new Intent(personinfoActivity.this,
								myCommentsActivity.class);
						startActivity(intent);
					}
				} else if (arg2 == 2) {
					// The network is checked before any thread starts, so an offline tap only
					// shows a dialog and leaves mydealclicked false.
					if (netState.isNetOk(context)) {
						if (!mydealclicked) {
							mydealclicked = true;
							progress.setVisibility(View.VISIBLE);
							Thread thread = new Thread(getDealInfoRunnable);
							thread.start();
						}
					} else {
						Tools.createNetFailSweetDialog(context);
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							uploadVideoActivity.class);
					startActivity(intent);
				}
			}
		});
		cornerListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is feedback. Every other position, which here is 1, opens settings.
				if (arg2 == 0) {
					Intent intent = new Intent(personinfoActivity.this,
							callbackActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(personinfoActivity.this,
							settingActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The cached file wins whenever it exists. Otherwise the default drawable is shown when no
	 * imgpath is stored or the network is down. If neither applies, getImgRunnable is started and
	 * imgHandler sets the image later. Called from onCreate and again from onResume.
	 */
	public void getUserIcon() {
		// 取得icon目录下的icon.jpg图片
		File file = new File(
				Environment.getExternalStorageDirectory(),
				"/E-teacher/icon/icon.jpg");
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			cover_user_photo.setImageBitmap(bmp);
		} else {
			if (imgpath.equals("")) {
				cover_user_photo.setBackgroundResource(R.drawable.head_default);
			} else {
				if (netState.isNetOk(context)) {
					Thread thread = new Thread(getImgRunnable);
					thread.start();
				} else {
					cover_user_photo
							.setBackgroundResource(R.drawable.head_default);
				}
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to the same path getUserIcon reads, so later calls
	 * can load it without the network. Open failures are printed and otherwise ignored. The stream
	 * is flushed and closed in finally whether or not compress ran.
	 */
	public void saveIcon(Bitmap bitmap) {
		File file = new File(
				Environment.getExternalStorageDirectory(),
				"/E-teacher/icon/icon.jpg");
		String fileName = file.getPath();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(fileName);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
					os = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs a blocking GET on the caller's thread, which here is getImgRunnable's worker. The body
	 * is decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888. It returns
	 * null on a protocol or I/O failure, or when the body can't be decoded. The connection manager
	 * is shut down in finally either way.
	 */
	public static Bitmap getBitmapFromServer(String imagePath) {
		HttpGet get = new HttpGet(imagePath);
		HttpClient httpClient = new DefaultHttpClient();
		Bitmap pic = null;

		try {
			HttpResponse httpResponse = httpClient.execute(get);
			HttpEntity entity = httpResponse.getEntity();
			InputStream is = entity.getContent();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			pic = BitmapFactory.decodeStream(is, null, options);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return pic;
	}

	/**
	 * Item order is fixed here because the cornerListView1 click listener dispatches on position.
	 */
	public void setListData1(ArrayList<personinfoItemEntity> list) {
		personinfoItemEntity entity1 = new personinfoItemEntity();
		entity1.setText("我的资料");
		Bitmap map1 = Tools.getBitmap(context, R.drawable.icon_personinfo_data);
		entity1.setBitmap(map1);

		personinfoItemEntity entity2 = new personinfoItemEntity();
		entity2.setText("我的评价");
		Bitmap map2 = Tools.getBitmap(context,
				R.drawable.icon_personinfo_comments);
		entity2.setBitmap(map2);

		personinfoItemEntity entity3 = new personinfoItemEntity();
		entity3.setText("我的接单");
		Bitmap map3 = Tools.getBitmap(context, R.drawable.icon_personinfo_deal);
		entity3.setBitmap(map3);

		personinfoItemEntity entity4 = new personinfoItemEntity();
		entity4.setText("上传视频");
		Bitmap map4 = Tools.getBitmap(context, R.drawable.icon_uploadfile);
		entity4.setBitmap(map4);

		list.add(entity1);
		list.add(entity2);
		list.add(entity3);
		list.add(entity4);
	}

	/**
	 * Two items, feedback then settings, matching positions 0 and 1 in the cornerListView2
	 * listener.
	 */
	private void setListData2(ArrayList<personinfoItemEntity> list) {
		personinfoItemEntity entity1 = new personinfoItemEntity();
		entity1.setText("反馈");
		Bitmap map1 = Tools.getBitmap(context, R.drawable.icon_callback);
		entity1.setBitmap(map1);

		personinfoItemEntity entity2 = new personinfoItemEntity();
		entity2.setText("设置");
		Bitmap map2 = Tools.getBitmap(context, R.drawable.icon_setting);
		entity2.setBitmap(map2);

		list.add(entity1);
		list.add(entity2);
	}

	/**
	 * Back asks before leaving. The button labelled exit is wired as the cancel action and
	 * finishes the activity. The button labelled cancel is the confirm action, has no listener,
	 * and simply closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		SweetAlertDialog pDialog = new SweetAlertDialog(context, 3)
				.setTitleText("是否退出叮咚学？")
				.setCancelText("退出")
				.setConfirmText("取消")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								personinfoActivity.this.finish();
							}
						}).setConfirmClickListener(null);
		pDialog.show();
	}

	/**
	 * Re-reads only the name from preferences on each return and reloads the avatar. school and
	 * comment keep the values read in onCreate.
	 */
	@Override
	protected void onResume() {
		System.out.println("返回应用");
		name = preferences.getString("name", "");
		if (name.equals("")) {
			name_textview.setText("未填写姓名");
		} else {
			name_textview.setText(name);
		}
		getUserIcon();
		super.onResume();
	}

	/**
	 * Created as a field, so it handles messages on the thread that built the activity. It resets
	 * the progress bar and mydealclicked before the switch, so every outcome re-enables the deal
	 * item.
	 */
	Handler getDealInfohandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			mydealclicked = false;
			switch (msg.what) {
			case 0:
				String msgg = "请检查一下网络设置";
				String title = "获取错误";
				Tools.createFailSweetDialog(context, title, msgg);
				break;
			case 1:
				String info = (String) msg.obj;
				// A null reply or the literal "fail" is an error and "[]" means no deals. Any
				// other string is passed unparsed to mydealActivity as the "deallist" extra.
				if (info == null || info.equals("fail")) {
					title = "获取错误";
					msgg = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, msgg);
				} else if (info.equals("[]")) {
					title = "暂时没有接单";
					msgg = "请去积极接单吧";
					Tools.createFailSweetDialog(context, title, msgg);
				} else {
					Intent intent = new Intent(personinfoActivity.this,
							mydealActivity.class);
					intent.putExtra("deallist", info);
					startActivity(intent);
				}
				break;
			default:
				title = "获取错误";
				msgg = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, msgg);
				break;
			}
		}
	};
	Runnable getDealInfoRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			// The stored userName is sent as the teacherid field.
			map.put("teacherid", user);
			try {
				String info = SocketHttpRequester.postString(
						constants.IP + "/dealinfo/getdeal", map);
				// Message 1 carries the reply even when it is null. The handler turns null into
				// the error dialog.
				getDealInfohandler.obtainMessage(1, info).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				getDealInfohandler.obtainMessage(0).sendToTarget();
			}
		}
	};
	Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				cover_user_photo
						.setBackgroundResource(R.drawable.head_default);
				break;
			case 1:
				// The download is shown and then cached, so the next getUserIcon call finds the
				// file and skips the network.
				cover_user_photo.setImageBitmap(icon);
				saveIcon(icon);
				break;
			default:
				cover_user_photo
						.setBackgroundResource(R.drawable.head_default);
				break;
			}
		}
	};
	Runnable getImgRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Keeps everything from the first slash onward, so a stored "host/img/a.jpg"
				// becomes "/img/a.jpg" and is appended to constants.IP. With no slash, indexOf
				// gives -1, substring throws, and the catch sends 0 for the default avatar.
				imgpath = imgpath.substring(imgpath.indexOf("/"));
				System.out.println("imgpath");
				icon = getBitmapFromServer(constants.IP + imgpath);
				// A null bitmap from a failed download or decode is reported as 0, so the handler
				// shows the default image instead of calling saveIcon with null.
				imgHandler.obtainMessage(icon == null ? 0 : 1).sendToTarget();
			} catch (Exception e) {
				imgHandler.obtainMessage(0).sendToTarget();
			}
		}
	};
}
