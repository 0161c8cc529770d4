/*
 * Lists student requests the teacher can still take. On create and on each pull-to-refresh it
 * posts filter values from constants to /dealinfo/icanget on a worker thread, and icangetHandler
 * takes the reply on the main thread. "fail", "[]" or an exception shows a dialog; any other reply
 * goes to updateListviewData, which skips entries whose _id appears in the "id" string of the
 * "demand" preferences. Kept entries fill two parallel lists, display rows in entityList and raw
 * JSON in studentDataList, so a tapped row's JSON can be sent to icangetStudentDetailActivity.
 * Load-more only closes the footer.
 */
package com.example.icanget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.example.constants.constants;
import com.example.findmestudent.studentAdapter;
import com.example.findmestudent.studentEntity;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.XListView;
import com.example.tools.netState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可以申请接单的页面
 */
public class icanGetActivity extends Activity implements XListView.IXListViewListener {

	private XListView listview; // 可自定义的列表

	private studentAdapter entityAdapter;    // 适配器
	private ArrayList<studentEntity> entityList;  // 列表内容
	private String result = null;     // 接收的结果
	private Context context = null;   
	/**
	 * Raw JSON of each shown entry, in the same order as entityList, so one index picks the same
	 * request in both.
	 */
	private ArrayList<String> studentDataList = new ArrayList<String>(); 
	private ProgressBar process;      // 进度条
	
	
	// 用于解析服务器返回的数据
	private JSONArray jsonarray = null;
	private JSONObject jsonobj = null;
	
	// 存储接单记录的preference
	private SharedPreferences preference = null;  // preference对象
	/**
	 * Read at create and reread on every update, so ids saved since then are filtered out on
	 * refresh.
	 */
	private String ids = null;  // 已接单的需求id记录


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icanget);

		preference = getSharedPreferences("demand", Context.MODE_PRIVATE);
		// 获取已接单的需求id记录
		ids = preference.getString("id", "");
		process = MyProgressBar.createProgressBar(this, null);
		process.setVisibility(View.GONE);
		context = this;
		entityList = new ArrayList<studentEntity>();
		listview = (XListView) findViewById(R.id.icanget_listview);
		// Pull-up loading is enabled, but onLoadMore only closes the footer; all data comes from
		// one request.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		init();
		addListener();
	}

	/**
	 * 为列表增加点击监听事件
	 */
	public void addListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 is reduced by one to index studentDataList, so the row at position
				// 1 opens the first stored entry.
				Intent intent = new Intent(icanGetActivity.this,
						icangetStudentDetailActivity.class);
				// studentDataList为存储学生信息的数组链表
				intent.putExtra("studentinfo", studentDataList.get(arg2 - 1));
				startActivity(intent);
			}
		});
	}

	public void init() {
		entityAdapter = new studentAdapter(this, entityList);
		listview.setAdapter(entityAdapter);
		initData();
	}

	
	/**
	 * 向服务器端请求可以申请接单的学生信息
	 */
	private void initData() {
		// Without a network no thread starts; the dialog is shown and the refresh spinner stopped
		// here.
		if (netState.isNetOk(context)) {
			// 新建线程，发送请求
			new Thread(icangetRunnable).start();
		} else {
			Tools.createNetFailSweetDialog(context);
			listview.stopRefresh();
		}
	}

	/**
	 * 处理回调，回调结果为可以申请的学生信息列表
	 */
	Handler icangetHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Both lists are emptied before the result is checked, so every failure or empty reply
			// leaves an empty list.
			entityList.clear();
			studentDataList.clear();
			entityAdapter.notifyDataSetChanged();
			if (msg.what == 1) {
				String res = (String) msg.obj;
				System.out.println("res="+res);
				if (res.equals("fail")) {
					listview.stopRefresh();
					String title = context
							.getString(R.string.findmestudent_alertdialog_title_fail);
					String text = context
							.getString(R.string.findmestudent_alertdialog_text_fail);
					Tools.createFailSweetDialog(context, title, text);
				} else if (res.equals("[]")) {
					listview.stopRefresh();
					String title = context
							.getString(R.string.findmestudent_alertdialog_title_nouser);
					String text = context
							.getString(R.string.findmestudent_alertdialog_text_nouser);
					Tools.createFailSweetDialog(context, title, text);
				} else {
					// 调用函数更新数据，在可申请的信息列表中增加数据
					updateListviewData(res);
				}
			} else {
				listview.stopRefresh();
				String title = context
						.getString(R.string.findmestudent_alertdialog_title_fail);
				String text = context
						.getString(R.string.findmestudent_alertdialog_text_fail);
				Tools.createFailSweetDialog(context, title, text);
			}
		}
	};

	/**
	 * 请求可申请接单信息的线程
	 */
	Runnable icangetRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> mhashMap = new HashMap<String, String>();
			// Filter values are read from the shared constants fields when the thread runs.
			mhashMap.put("user", constants.user);
			mhashMap.put("certify", constants.certify);
			mhashMap.put("subject", constants.subject);
			mhashMap.put("sex", constants.sex);
			mhashMap.put("price", constants.price);
			mhashMap.put("category", constants.category);
			try {
				result = SocketHttpRequester.postString(constants.IP
						+ "/dealinfo/icanget", mhashMap);
				// The reply is also kept in the result field before being handed to the main
				// thread.
				icangetHandler.obtainMessage(1, result).sendToTarget();
			} catch (Exception e) {
				icangetHandler.obtainMessage(0).sendToTarget();
			}
		}

	};

	/**
	 * 更新可申请接单的数据
	 * 
	 * @param res
	 *            接收到的数据
	 */
	public void updateListviewData(String res) {
		entityList.clear();
		studentDataList.clear();
		try {
			jsonarray = new JSONArray(res);
			System.out.println("获取到的为参数为" + res);
			ids = preference.getString("id", "");
			int i;
			// Stays 0 when the array is empty or every entry was already taken, which triggers the
			// dialog below.
			int flag = 0; // 用于判断有无可接单信息
			// Skips entries by substring match on the stored record: with ids "&a1&b2", an entry
			// with _id "a1" is left out.
			for (i = 0; i < jsonarray.length(); i++) {
				jsonobj = jsonarray.getJSONObject(i);
				// 若包涵接单的信息id，则说明已确认接单，不显示此条需求信息
				if (!ids.contains(jsonobj.getString("_id"))) {
					// 存在可接单信息
					flag = 1;
					// 将需求信息存入studentDataList中
					studentDataList.add(jsonarray.getString(i));
					// The shown row uses four fields; the full object stays in studentDataList for
					// the detail page.
					studentEntity entity = new studentEntity();
					entity.setName(jsonobj.getString("studentname"));
					entity.setLocation(jsonobj.getString("studentaddress"));
					entity.setSex(jsonobj.getString("studentsex"));
					entity.setSchool(jsonobj.getString("studentschool"));
					entityList.add(entity);
				}

			}
			entityAdapter.notifyDataSetChanged();
            // 若没有可接单信息，提示
			if (flag == 0) {
				String title = "暂时没有可申请接单";
				Tools.createFailSweetDialog(context, title, null);
			}
			listview.stopRefresh();
			listview.stopLoadMore();
		} catch (Exception e) {
			e.printStackTrace();
			entityAdapter.notifyDataSetChanged();
			listview.stopRefresh();
			Tools.createFailSweetDialog(context, context.getString(R.string.findmestudent_alertdialog_title_fail),
					context.getString(R.string.findmestudent_alertdialog_text_fail));
		}

	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		// Closes the footer at once, since no further page is requested.
		listview.stopLoadMore();
	}
	 
	@Override
	public void onBackPressed() {
		// Back asks before leaving: the cancel button finishes the activity, and the confirm
		// button only closes the dialog since its listener is null.
		SweetAlertDialog dialog = new SweetAlertDialog(context, 3)
				.setTitleText("是否退出叮咚学？")
				.setCancelText("退出")
				.setConfirmText("取消")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
					}
				}).setConfirmClickListener(null);
		dialog.show();

	}

}
