/*
 * Checks the server for a newer app version when the update button is pressed. The click first
 * checks connectivity with netState, then shows a progress dialog and starts updateRunnable on a
 * new thread, which posts to "/teacherdata/version" with id 2 and forwards the raw reply to
 * updatehandler. The handler dismisses the dialog, reads the JSON fields version and url, and
 * compares version with the hard-coded currentversion. It either confirms the app is current or
 * offers a dialog that opens the url in a browser.
 */
package com.example.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.example.constants.constants;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class settingActivity extends Activity {
	private Button update_button;
	/**
	 * Compared with the server value by exact double equality, so any different number is treated
	 * as an update. For example, a server value of 1.1 or 0.9 both bring up the download dialog.
	 */
	private double currentversion=1.0;
	private double latestversion;
	private String url=null;
	private Context context=null;
	/**
	 * Created once in onCreate and reused for every check, and the handler dismisses it before any
	 * result dialog appears.
	 */
	private ProgressDialog dialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_setting);
		context=this;
		dialog=Tools.createProgressDialog(context, "检查版本更新中...");
		update_button=(Button) findViewById(R.id.setting_update);
		update_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(netState.isNetOk(context))
				{
					dialog.show();
					new Thread(updateRunnable).start();
				}
				else
				{
					Tools.createNetFailSweetDialog(context);
				}
			}
		});
	}
	Handler updatehandler=new Handler(){
		public void handleMessage(Message msg)
		{
			// Dismissed first so the spinner closes on every path: success, JSON error or request
			// failure.
			dialog.dismiss();
			String title=null;
			String text=null;
			String res=null;
			if(msg.what==1)
			{
				res=(String) msg.obj;
				 // A null reply or the literal "fail" skips parsing and goes straight to the
				 // failure dialog.
				 if(res!=null&&!res.equals("fail")) {
					 try {
						// getDouble and getString throw JSONException when a key is missing or has
						// the wrong type, which leads to the same failure dialog in the catch
						// below.
						JSONObject obj=new JSONObject(res);
						latestversion=obj.getDouble("version");
						url=obj.getString("url");
						if(latestversion==currentversion)
						{
							title="当前已经是最新版本";
							Tools.createSuccessSweetDialog(context, title);
						}
						else
						{
							SweetAlertDialog sweet=new SweetAlertDialog(context, 3)
							.setTitleText("有新的版本可以下载").setCancelText("前去下载").setConfirmText("稍后尝试")
							.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									Uri uri=Uri.parse("http://"+url);
									Intent intent=new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								
							}).setConfirmClickListener(null);
							sweet.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						title="检查版本更新失败";
						text="请稍后尝试";
						Tools.createFailSweetDialog(context, title, text);
					}
				 }
				 else
				 {
					 title="检查版本更新失败";
					 text="请稍后尝试";
					 Tools.createFailSweetDialog(context, title, text);
				 }
			}
			else
			{
				title="检查版本更新失败";
				text="请稍后尝试";
				Tools.createFailSweetDialog(context, title, text);
			}
		}
		
	};
	Runnable updateRunnable=new Runnable(){

		@Override
		public void run() {
	        HashMap<String, String> params=new HashMap<String, String>();
	        params.put("id", "2");
	        String res=null;
	        try {
				res=SocketHttpRequester.postString(constants.IP+"/teacherdata/version", params);
				updatehandler.obtainMessage(1, res).sendToTarget();
			} catch (Exception e) {
				updatehandler.obtainMessage(0).sendToTarget();
			}
		}};
}
