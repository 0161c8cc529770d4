/*
 * Works with an SCS cloud storage bucket named "eteacher" and lets the user pick a file. onCreate
 * relaxes the StrictMode thread policy, shows a progress bar, lists buckets on a background
 * thread, prints a presigned URL and opens a system file chooser. When a file is picked, its path
 * is stored in the static selectedPath and SCSResultActivity is started. The run task uploads the
 * file at selectedPath as "b.jpg" and messages handler, which hides the progress bar.
 */
package com.example.sina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.tools.FileUtils;
import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCS;
import com.sina.cloudstorage.services.scs.SCSClient;
import com.sina.cloudstorage.services.scs.model.Bucket;
import com.sina.cloudstorage.services.scs.model.PutObjectResult;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Static, so the chosen path is held outside this activity instance after SCSResultActivity
	 * starts. It stays empty until a file is chosen.
	 */
	static String selectedPath="";
	ProgressBar process;
	String accessKey = "YOUR_ACCESS_KEY";
	String accessSecret = "YOUR_ACCESS_SECRET";
	AWSCredentials credentials = new BasicAWSCredentials(accessKey,
			accessSecret);
	/**
	 * A single client, built at construction from the key pair above, is shared by the bucket
	 * listing, the upload task and generateUrl.
	 */
	SCS conn = new SCSClient(credentials);
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Only message 1, sent after the upload call returns, hides the bar.
			if(msg.what==1)
			{
				process.setVisibility(View.GONE);
			}
		}
	};
	Runnable run=new Runnable(){

		@Override
		public void run() {
			process.setVisibility(View.VISIBLE);
			// The object key is always "b.jpg", whatever the chosen file's name is.
			PutObjectResult putObjectResult = conn.putObject("eteacher",
					"b.jpg", new File(selectedPath));
			System.out.println("上传成功");
			System.out.println(putObjectResult);
			handler.obtainMessage(1).sendToTarget();
		}};
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// permitAll turns off the thread-policy checks on API levels above 9, so StrictMode does
		// not reject the SCS calls that onCreate makes on the UI thread, such as generateUrl.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		process=MyProgressBar.createProgressBar(this, null);
		process.setVisibility(View.VISIBLE);
		// 列出所有的bucket
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bucket> list = conn.listBuckets();
				System.out.println("====getAllBuckets====" + list);
			}
		}).start();
	
		generateUrl();
		showFileChooser();
		
	
		
	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// Request code 0 is passed, but onActivityResult checks only the result code.
			startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"), 0);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser returns a result other than RESULT_OK, and then nothing is stored
		// and no activity is started.
		if (resultCode == RESULT_OK) {
			Uri path = data.getData();
			String filePath = FileUtils.getPath(this, path);
			Log.i("ht", "url" + filePath);
			selectedPath=filePath;
			// Keeps the text after the last slash, so "/sdcard/pics/b.jpg" gives "b.jpg". With no
			// slash, lastIndexOf returns -1 and the whole path is kept.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			System.out.println("选择的文件地址为" + fileName);
			Intent intent=new Intent(this,SCSResultActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void generateUrl()
	{
		Date expiration=new Date();
		long milliSeconds=expiration.getTime();
		// 1000*60*5 = 300000 ms, so the signed URL for "a.mp4" expires five minutes from now.
		milliSeconds+=1000*60*5;
		Date expire=new Date(milliSeconds);
		URL url=conn.generatePresignedUrl("eteacher", "a.mp4", expire, false);
		System.out.println("生成的url签名为");
		System.out.println(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
