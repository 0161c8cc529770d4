/*
 * Shows one student request, received as a JSON string in the "studentinfo" extra, as labelled
 * rows, and lets the teacher confirm taking it. Confirming runs two background requests in a fixed
 * order: addDealcountRunnable posts teacherid to /teacherdata/addcount, and only a reply other
 * than "fail" makes its handler start sendInfoidRunnable, which posts infoid to /dealinfo/confirm.
 * Each thread sends its result to the main thread as a Handler message: what 1 carries the reply
 * string and what 0 means an exception. Confirmed ids are appended to the "id" string in the
 * "deal" preferences, and the button checks that string to refuse repeats.
 */
package com.example.findmestudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.example.constants.constants;
import com.example.personinfo.CornerListView;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生信息具体页面，此页面为教师端接单页面
 */
public class studentDetailActivity extends Activity {

	private CornerListView cornerListView = null; // 显示学生信息的列表
	private Button confirmButton = null;   // 确认接单按钮
	private JSONObject studentJsonObject = null;   // 学生信息对象
	private Context context = null;      // 上下文
	private ArrayList<studentDetailEntity> studentinfoList = null;   // 学生信息数组链表
	private studentDetaiAdapter adapter = null;  // 在列表中显示学生信息的适配器
	private String infoid = null;  // 该条需求信息的id
	private SharedPreferences dealpreferences = null;  // 存储确认接单的需求信息id
	private SharedPreferences.Editor editor = null;    // 上述id键值对的编辑器
	/**
	 * Set on each click and reused by sendInfoidHandler to build the new record, so the stored
	 * string is extended from this value, not reread from preferences.
	 */
	private String lastinfoid = null;  // 已确认接单的需求信息id记录
	private String phone = null; // 学生电话
	private ProgressDialog dialog = null; // 圆形进度条，用于交互
	private String teacherid = null;  //教师所对应的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_studentdetail);
		cornerListView = (CornerListView) findViewById(R.id.studentdetail_listview);
		context = this;
		dealpreferences = getSharedPreferences("deal", Context.MODE_PRIVATE);
		editor = dealpreferences.edit();
		// Created once; shown when a confirm starts and dismissed on every failure branch and in
		// sendInfoidHandler, so it stays up across both chained requests.
		dialog = Tools.createProgressDialog(context, "确认接单中,请稍候...");
		initData();
		addListener();
	}


	/**
	 * 初始化列表内容，通过putExtra传入的内容，为学生的相关信息
	 */

	public void initData() {
		studentinfoList = new ArrayList<studentDetailEntity>();
		Intent intent = getIntent();
		// The adapter is bound while the list is still empty; notifyDataSetChanged after all rows
		// are added refreshes the view.
		adapter = new studentDetaiAdapter(context, studentinfoList);
		cornerListView.setAdapter(adapter);
		String res = intent.getStringExtra("studentinfo");
		System.out.println("传过来的参数为" + res);
		try {
			// Any missing key throws JSONException, which is caught below; rows are only added
			// after every read succeeds, so a bad or incomplete object leaves the list empty.
			studentJsonObject = new JSONObject(res);
			infoid = studentJsonObject.getString("_id");
			teacherid = studentJsonObject.getString("teacherid");
			studentDetailEntity entity1 = new studentDetailEntity();
			entity1.setButtonText("学生姓名");
			entity1.setInfo(studentJsonObject.getString("studentname"));
			entity1.setSize(15);

			studentDetailEntity entity2 = new studentDetailEntity();
			entity2.setButtonText("学生性别");
			entity2.setInfo(studentJsonObject.getString("studentsex"));
			entity2.setSize(15);

			studentDetailEntity entity3 = new studentDetailEntity();
			entity3.setButtonText("学生高中");
			entity3.setInfo(studentJsonObject.getString("studentschool"));
			entity3.setSize(15);

			studentDetailEntity entity4 = new studentDetailEntity();
			entity4.setButtonText("学生地址");
			entity4.setInfo(studentJsonObject.getString("studentaddress"));
			entity4.setSize(15);

			studentDetailEntity entity5 = new studentDetailEntity();
			// A heading row: empty info and size 20 instead of 15 set it apart from the data rows.
			entity5.setButtonText("以下是筛选条件");
			entity5.setInfo("");
			entity5.setSize(20);
			
			studentDetailEntity entity6 = new studentDetailEntity();
			entity6.setButtonText("是否认证");
			entity6.setInfo(studentJsonObject.getString("certify"));
			entity6.setSize(15);
			
			studentDetailEntity entity7 = new studentDetailEntity();
			entity7.setButtonText("年级");
			entity7.setInfo(studentJsonObject.getString("grade"));
			entity7.setSize(15);
			
			
			studentDetailEntity entity8 = new studentDetailEntity();
			entity8.setButtonText("科目");
			// The raw subject value is converted by Tools.changeStrToSubject before display.
			entity8.setInfo(Tools.changeStrToSubject(studentJsonObject.getString("subject")));
			entity8.setSize(15);
			
			
			studentDetailEntity entity9 = new studentDetailEntity();
			entity9.setButtonText("价格");
			entity9.setInfo(studentJsonObject.getString("price"));
			entity9.setSize(15);
			
			
			studentDetailEntity entity10 = new studentDetailEntity();
			entity10.setButtonText("类别");
			entity10.setInfo(studentJsonObject.getString("category"));
			entity10.setSize(15);
		
			
			studentDetailEntity entity11 = new studentDetailEntity();
			entity11.setButtonText("学生电话");
			entity11.setInfo(studentJsonObject.getString("userid"));
			entity11.setSize(15);
			// The userid value is shown as the phone number and kept for the "tel:" call intent
			// after a successful confirm.
			phone = studentJsonObject.getString("userid");
			

			// Insertion order is display order: four student fields, the heading, then six filter
			// fields.
			studentinfoList.add(entity1);
			studentinfoList.add(entity2);
			studentinfoList.add(entity3);
			studentinfoList.add(entity4);
			
			studentinfoList.add(entity5);
			studentinfoList.add(entity6);
			studentinfoList.add(entity7);
			studentinfoList.add(entity8);
			studentinfoList.add(entity9);
			studentinfoList.add(entity10);
			studentinfoList.add(entity11);
			
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 增加确认接单按钮的事件监听
	 */
	public void addListener() {
		confirmButton = (Button) findViewById(R.id.studentdetail_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 从preference中获取接单记录
				lastinfoid = dealpreferences.getString("id", "");
				// 若此条需求已确认接单，则不再发出请求
				if (lastinfoid.contains(infoid)) {
					// contains is a substring test on the "&"-joined record, so with record
					// "&a1&b2" and infoid "b2" the request counts as already confirmed and no
					// request is sent.
					String title = "已经确认过了";
					Tools.createFailSweetDialog(context, title, "");
				} else {
					dialog.show();
					// 新建请求线程，先更新接单数
					new Thread(addDealcountRunnable).start();
				}
			}
		});
	}

	
	// 更新dealcount的请求代码
	Runnable addDealcountRunnable = new Runnable() {
		// Runs on a worker thread; it posts teacherid (not infoid) under the key "id" and only
		// passes the reply back, touching no views.
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			System.out.println("id=" + infoid);
			params.put("id", teacherid);
			try {
				String res = SocketHttpRequester.postString(constants.IP
						+ "/teacherdata/addcount", params);
				addDealcountHandler.obtainMessage(1, res).sendToTarget();

			} catch (Exception e) {
				// Any exception, network or otherwise, becomes a what 0 message, which the handler
				// shows as a network failure.
				addDealcountHandler.obtainMessage(0).sendToTarget();
			}

		}
	};

	// 更新dealcount的回调代码
	Handler addDealcountHandler = new Handler() {
		// Created during activity construction, so messages are handled on the main thread, where
		// dialogs may be shown.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String res = (String) msg.obj;

				// Only the exact reply "fail" stops the chain; any other string counts as success
				// and the progress dialog stays shown.
				if (res.equals("fail")) {
					dialog.dismiss();
					String title = "确认失败";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					
					// The confirm request starts only after the count update has succeeded.
					new Thread(sendInfoidRunnable).start();
				}

			} else {
				dialog.dismiss();
				String title = "确认失败";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);
			}
		}
	};

	

	// 发送确认接单号的请求
	Runnable sendInfoidRunnable = new Runnable() {
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			System.out.println("id=" + infoid);
			params.put("id", infoid);
			try {
				String res = SocketHttpRequester.postString(constants.IP
						+ "/dealinfo/confirm", params);
				sendInfoidHandler.obtainMessage(1, res).sendToTarget();

			} catch (Exception e) {
				sendInfoidHandler.obtainMessage(0).sendToTarget();
			}

		}
	};

	// 发送确认接单的回调代码
	Handler sendInfoidHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first because every branch below ends this confirm attempt.
			dialog.dismiss();
			if (msg.what == 1) {
				String backString = (String) msg.obj;

				// On success the record is saved as lastinfoid + "&" + infoid, e.g. "" becomes
				// "&a1", then "&a1&b2".
				if (backString.equals("fail")) {
					String title = "确认失败";
					String text = "请检查一下网络设置";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					// 弹出对话框，确认接单成功.
					editor.putString("id", lastinfoid + "&" + infoid).commit();
					// This local dialog hides the ProgressDialog field inside this block; its
					// cancel button dials the student, and its confirm button only closes it since
					// its listener is null.
					SweetAlertDialog dialog = new SweetAlertDialog(context, 3)
							.setTitleText("接单成功")
							.setContentText("学生电话为" + phone)
							.setCancelText("拨打电话")
							.setConfirmText("一会自己联系").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

								// 发送打电话的Intent
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									// ACTION_CALL dials the number directly instead of opening the
									// dialer, and Android needs the CALL_PHONE permission for it.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phone));
									startActivity(intent);
								}
							}).setConfirmClickListener(null);
					dialog.show();
				}

			} else {
				String title = "确认失败";
				String text = "请检查一下网络设置";
				Tools.createFailSweetDialog(context, title, text);
			}
		}
	};

}
