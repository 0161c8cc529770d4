/*
 * onCreate starts a worker that uploads the file at MainActivity.selectedPath to the eteacher
 * bucket, under its own file name, using the SCS client built in the field initialiser. The worker
 * never touches views. It posts the outcome to the Handler, which writes it into result_edittext
 * on the main thread.
 */
package com.example.sina;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCS;
import com.sina.cloudstorage.services.scs.SCSClient;

import java.io.File;

/** Uploads the file chosen in MainActivity to the bucket "eteacher" and shows the result. */
public class SCSResultActivity extends Activity {
	private EditText result_edittext;
	SCS conn = new SCSClient(new BasicAWSCredentials("YOUR_ACCESS_KEY", "YOUR_ACCESS_SECRET"));

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 shows the upload's returned object after the success line, and what 0 shows
			// the exception after the failure line; both are turned into text by string
			// concatenation.
			result_edittext.setText((msg.what == 1 ? "上传成功\n" : "上传失败\n") + msg.obj);
		}
	};

	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				File file = new File(MainActivity.selectedPath);
				handler.obtainMessage(1, conn.putObject("eteacher", file.getName(), file)).sendToTarget();
			} catch (Exception e) {
				// Any exception from the upload becomes what 0, with the exception itself as obj.
				handler.obtainMessage(0, e).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scsresult);
		result_edittext = (EditText) findViewById(R.id.result_edittext);
		new Thread(uploadRunnable).start();
	}
}
