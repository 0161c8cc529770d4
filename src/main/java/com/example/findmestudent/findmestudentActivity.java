/*
 * Lists the requests in which a student chose the logged-in teacher. onCreate binds an empty list
 * to studentAdapter and, if the network is up, starts a worker that posts constants.user to the
 * backend. The Handler parses the JSON array reply into rows on the main thread. Each row's raw
 * JSON text is kept at the same index, so a tap can pass it to studentDetailActivity. Back asks
 * before closing.
 */
package com.example.findmestudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.constants.constants;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择了我的学生页面：学生选中本教师、尚未确认接单的需求
 */
public class findmestudentActivity extends Activity {
	private ListView listview;
	private studentAdapter entityAdapter;
	/**
	 * The adapter reads this list directly, so rows are added here and then announced with
	 * notifyDataSetChanged.
	 */
	private ArrayList<studentEntity> entityList = new ArrayList<studentEntity>();
	// Raw JSON text of each shown request, at the same index as its row.
	private ArrayList<String> studentDataList = new ArrayList<String>();
	private ProgressBar process;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findmestudent);
		context = this;
		process = MyProgressBar.createProgressBar(this, null);
		process.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.findmestudentstudent_listview);
		entityAdapter = new studentAdapter(this, entityList);
		listview.setAdapter(entityAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(findmestudentActivity.this, studentDetailActivity.class);
				// arg2 is the tapped position, and it indexes studentDataList because both lists
				// are appended in the same loop step.
				intent.putExtra("studentinfo", studentDataList.get(arg2));
				startActivity(intent);
			}
		});
		if (netState.isNetOk(context)) {
			process.setVisibility(View.VISIBLE);
			new Thread(findmestudentRunnable).start();
		} else {
			Tools.createNetFailSweetDialog(context);
		}
	}

	Handler findmestudentHandler = new Handler() {
		public void handleMessage(Message msg) {
			process.setVisibility(View.GONE);
			String res = (String) msg.obj;
			// An empty array "[]" means no student has chosen this teacher; the && stops res from
			// being read when what is 0 and obj is null.
			if (msg.what == 1 && res.equals("[]")) {
				Tools.createFailSweetDialog(context, getString(R.string.findmestudent_alertdialog_title_nouser),
						getString(R.string.findmestudent_alertdialog_text_nouser));
			} else if (msg.what == 1 && !res.equals("fail")) {
				try {
					JSONArray jsonarray = new JSONArray(res);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						studentEntity entity = new studentEntity();
						entity.setName(jsonobj.getString("studentname"));
						entity.setLocation(jsonobj.getString("studentaddress"));
						entity.setSex(jsonobj.getString("studentsex"));
						entity.setSchool(jsonobj.getString("studentschool"));
						entityList.add(entity);
						// getString on an array element gives that object's JSON text, which the
						// detail screen receives.
						studentDataList.add(jsonarray.getString(i));
					}
				} catch (Exception e) {
					// A parse error stops the loop, but rows added before it stay and are still
					// shown.
					e.printStackTrace();
				}
				entityAdapter.notifyDataSetChanged();
			} else {
				Tools.createFailSweetDialog(context, getString(R.string.findmestudent_alertdialog_title_fail),
						getString(R.string.findmestudent_alertdialog_text_fail));
			}
		}
	};

	Runnable findmestudentRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// constants.user must already be set by login; it is sent as teacherid.
			params.put("teacherid", constants.user);
			try {
				String res = SocketHttpRequester.postString(constants.IP + "/dealinfo/findmestudent", params);
				findmestudentHandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				findmestudentHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The cancel button, labelled 退出, closes the screen; the confirm button, labelled 取消, gets
		// no listener.
		new SweetAlertDialog(context, 3).setTitleText("是否退出？").setCancelText("退出").setConfirmText("取消")
				.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
					}
				}).setConfirmClickListener(null).show();
	}
}
