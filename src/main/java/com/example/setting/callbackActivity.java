/*
 * Collects feedback text and posts it to the server's /callback endpoint on a background thread.
 * The click listener stores the text in the shared field back and starts sendBackRunnable, which
 * reads that field, sends it as the "callback" parameter and passes the reply to sendBackHandler,
 * where a success or failure dialog is shown.
 */
package com.example.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.constants.constants;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;
import com.example.tools.Tools;

import java.util.HashMap;

public class callbackActivity extends Activity {
	private EditText edit=null;
	private Button apply=null;
	private String back=null;
	private Context context=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_callback);
		context=this;
		edit=(EditText) findViewById(R.id.callback_edit);
		apply=(Button) findViewById(R.id.callback_upload);
		apply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				back=edit.getText().toString();
				// Empty input shows a prompt dialog and starts no request.
				if(back==null||back.equals(""))
				{
					String title="请填写反馈";
					Tools.createFailSweetDialog(context, title, "");
				}
				else
				{
					new Thread(sendBackRunnable).start();
				}
			}
		});
	}
	/**
	 * Message 1 carries the reply string from the worker thread, and message 0 means the request
	 * threw an exception.
	 */
	Handler sendBackHandler=new Handler(){
		public void handleMessage(Message msg)
		{
			String title=null;
			String text=null;
			String res=null;
			if(msg.what==1)
			{
				res=(String) msg.obj;
				System.out.println("res="+res);
				 // Only the literal reply "fail" counts as a server-side failure, and any other
				 // reply string is reported as success.
				 if(res.equals("fail")) {
					 title=context.getString(R.string.findmestudent_alertdialog_title_fail);
					 text=context.getString(R.string.findmestudent_alertdialog_text_fail);
					 Tools.createFailSweetDialog(context, title, text);
				 }
				 else
				 {
					 title="发送成功";
					 Tools.createSuccessSweetDialog(context, title);
				 }
			}
			else
			{
				title=context.getString(R.string.findmestudent_alertdialog_title_fail);
				text=context.getString(R.string.findmestudent_alertdialog_text_fail);
				Tools.createFailSweetDialog(context, title, text);
			}
		}
		
	};
	Runnable sendBackRunnable=new Runnable(){

		@Override
		public void run() {
			HashMap<String, String> params=new HashMap<String, String>();
	        params.put("callback", back);
	        String res=null;
	        try {
				// Any exception from the request is reported as message 0 instead of ending the
				// worker thread with an uncaught error.
				res=SocketHttpRequester.postString(constants.IP+"/callback", params);
				sendBackHandler.obtainMessage(1,res).sendToTarget();
			} catch (Exception e) {
				sendBackHandler.obtainMessage(0).sendToTarget();
			}
		}};
}
