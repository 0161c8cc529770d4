/*
 * Shows one student's request, received as a JSON string in the "studentinfo" Intent extra, as a
 * ten-row list, and lets the user apply to it once. onCreate opens the "demand" preferences, fills
 * the list through initData and wires the confirm button through addListener. A click compares the
 * record's "_id" with the ids stored under "id" and, if it is not found, posts the application on
 * a worker thread. sendInfoidHandler reports the reply on the UI thread and appends the id on
 * success, so later clicks are refused.
 */
package com.example.icanget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.example.constants.constants;
import com.example.findmestudent.studentDetaiAdapter;
import com.example.findmestudent.studentDetailEntity;
import com.example.personinfo.CornerListView;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class icangetStudentDetailActivity extends Activity {

	private CornerListView cornerListView = null;
	private Button confirmButton = null;

	private JSONObject studentJsonObject = null;
	private Context context = null;

	private ArrayList<studentDetailEntity> studentinfoList = null;
	private studentDetaiAdapter adapter = null;

	/**
	 * Holds the record's "_id", set in initData and read by the click listener, the worker
	 * runnable and the handler.
	 */
	private String infoid = null;
	private SharedPreferences demandpreferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Set on each click and reused by sendInfoidHandler to build the new stored value, so the
	 * handler depends on the click having run first.
	 */
	private String lastid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_studentdetail);
		cornerListView = (CornerListView) findViewById(R.id.studentdetail_listview);
		context = this;
		// Key "id" in this file holds the ids of every accepted application, each preceded by "&".
		demandpreferences = getSharedPreferences("demand", Context.MODE_PRIVATE);
		editor = demandpreferences.edit();
		initData();
		addListener();
	}

	// 获取价格
	public String getPrice(String price) {
		String tempString = "";
		if (price.equals("050")) {
			tempString = "50元以下";
		} else if (price.equals("50100")) {
			tempString = "50-100元";
		} else if (price.equals("100200")) {
			tempString = "100-200元";
		} else if (price.equals("200500")) {
			tempString = "200-500元";
		} else if (price.equals("500100000")) {
			tempString = "500元以上";
		} else {
			tempString = "不限";
		}
		return tempString;
	}

	public void initData() {
		studentinfoList = new ArrayList<>();
		Intent intent = getIntent();
		// The adapter is built over the same list object that initData fills later, so adding rows
		// and calling notifyDataSetChanged is enough to show them.
		adapter = new studentDetaiAdapter(context, studentinfoList);
		cornerListView.setAdapter(adapter);
		String res = intent.getStringExtra("studentinfo");
		try {
			studentJsonObject = new JSONObject(res);
			System.out.println("studnetJsonObject=" + studentJsonObject);
			infoid = studentJsonObject.getString("_id");
			studentDetailEntity entity1 = new studentDetailEntity();
			entity1.setButtonText("学生姓名");
			entity1.setInfo(studentJsonObject.getString("studentname"));

			studentDetailEntity entity2 = new studentDetailEntity();
			entity2.setButtonText("学生性别");
			entity2.setInfo(studentJsonObject.getString("studentsex"));

			studentDetailEntity entity3 = new studentDetailEntity();
			entity3.setButtonText("学生高中");
			entity3.setInfo(studentJsonObject.getString("studentschool"));

			studentDetailEntity entity4 = new studentDetailEntity();
			entity4.setButtonText("学生地址");
			entity4.setInfo(studentJsonObject.getString("studentaddress"));

			studentDetailEntity entity5 = new studentDetailEntity();
			entity5.setButtonText("以下是学生的筛选条件");
			entity5.setInfo("");

			studentDetailEntity entity6 = new studentDetailEntity();
			entity6.setButtonText("是否认证");
			// A certify value that contains "_" is shown as unrestricted instead of its raw text.
			if (studentJsonObject.getString("certify").contains("_")) {
				entity6.setInfo("不限");
			} else {
				entity6.setInfo(studentJsonObject.getString("certify"));
			}

			studentDetailEntity entity7 = new studentDetailEntity();
			entity7.setButtonText("年级");
			entity7.setInfo(studentJsonObject.getString("grade"));

			studentDetailEntity entity8 = new studentDetailEntity();
			entity8.setButtonText("科目");
			entity8.setInfo(Tools.changeStrToSubject(studentJsonObject.getString("subject")));

			studentDetailEntity entity9 = new studentDetailEntity();
			entity9.setButtonText("价格");
			// min and max joined as text, e.g. "50100"
			String price = studentJsonObject.getInt("min") + "" + studentJsonObject.getInt("max");
			entity9.setInfo(getPrice(price));

			studentDetailEntity entity10 = new studentDetailEntity();
			entity10.setButtonText("类别");
			String category = studentJsonObject.getString("category");
			// Category text is matched by substrings in this order, and only the first branch that
			// matches applies. For example, a value that contains both "在校大学生" and "在职" reaches
			// the third branch and shows "不限". Text that matches no branch is shown unchanged.
			if (category.contains("工业") && category.contains("工程")) {
				entity10.setInfo("在校大学生");
			} else if (category.contains("省") && category.contains("市")) {
				entity10.setInfo("在职");
			} else if (category.contains("在校大学生") && category.contains("在职")) {
				entity10.setInfo("不限");
			} else {
				entity10.setInfo(category);
			}

			// Rows are added only after every key has been read, so a JSONException on any key
			// leaves the list empty rather than partly filled.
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

			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addListener() {
		confirmButton = (Button) findViewById(R.id.studentdetail_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The stored value defaults to "", so the first application for any id is always
				// sent. The contains check matches infoid anywhere inside the "&"-joined string.
				lastid = demandpreferences.getString("id", "");
				System.out.println("infoid=" + infoid);
				System.out.println("lastid=" + lastid);
				if (lastid.contains(infoid)) {
					String title = "已经确认过了";
					Tools.createFailSweetDialog(context, title, "");
				} else {
					// The network call cannot run on the UI thread, so it runs in its own thread
					// and its result comes back through sendInfoidHandler.
					new Thread(sendInfoidRunnable).start();
				}

			}
		});
	}

	/**
	 * Created during construction on the UI thread, so this handler runs there. what 1 carries the
	 * server reply, and what 0 means the request threw.
	 */
	Handler sendInfoidHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String res = (String) msg.obj;
				if (res.equals("fail")) {
					String title = "网络错误";
					String text = "请重试";
					Tools.createFailSweetDialog(context, title, text);
				} else {
					String title = "申请成功";
					// Appends to the lastid read at click time. For example, "" followed by id
					// "abc" is stored as "&abc".
					editor.putString("id", lastid + "&" + infoid).commit();
					Tools.createSuccessSweetDialog(context, title);
				}
			} else {
				String title = "网络错误";
				String text = "请重试";
				Tools.createFailSweetDialog(context, title, text);
			}
		};
	};

	/**
	 * Sends the record id together with the current user's six profile fields from constants,
	 * joined by "&". Any exception becomes message 0.
	 */
	Runnable sendInfoidRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", infoid);
			// 传入用户的user&address&name&certify&rating&sex
			params.put("userid", constants.user + "&" + constants.address + "&" + constants.name + "&" + constants.certify
					+ "&" + constants.rating + "&" + constants.sex);
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/dealinfo/apply", params);
				sendInfoidHandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				sendInfoidHandler.obtainMessage(0).sendToTarget();
			}
		}
	};
}
