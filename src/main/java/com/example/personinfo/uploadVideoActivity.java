/*
 * Lets a user pick a video, upload it to the "myeteacher" bucket through an SCS client, and then
 * post an "&"-separated list of uploaded object names to the server, caching that list in the
 * "user" preferences under "video". Uploading has two stages, each on its own thread:
 * uploadvideoRunnable stores the file and reports to handler, which starts
 * uploadVideoInfoToServerRunnable if the network is up and flag is still 0. The second stage
 * reports to uploadVideoInfoToServerhandler on the main thread. Deleting skips the first stage and
 * sends a shortened list through the second. The fields video, title, uploadfileclicked and flag
 * carry state between the click listeners, both threads and the progress dialog's cancel listener.
 */
package com.example.personinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.constants.constants;
import com.example.sina.R;
import com.example.tools.FileUtils;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.netState;
import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCS;
import com.sina.cloudstorage.services.scs.SCSClient;
import com.sina.cloudstorage.services.scs.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;

public class uploadVideoActivity extends Activity{
	private RadioGroup group=null;
	private TextView filename_textview=null;	
	private TextView filesize_textview=null;	
	private Button choosefile_button=null;
	private Button uploadfile_button=null;
	private String url;
	private String uploadFileName=null;
	private String fileName=null;
	/**
	 * Holds the first two characters of the checked radio button's label. It forms part of the
	 * object key and is matched against entries of the video list.
	 */
	private String subject="数学";
	/**
	 * Size of the chosen file in megabytes; the upload button refuses anything above 15.
	 */
	private double size=0;
	private Context context=null;
	// 设置访问访问密钥。
	String accessKey = "YOUR_ACCESS_KEY";
	String accessSecret ="YOUR_ACCESS_SECRET";

	// 通过密钥创建访问身份
	AWSCredentials credentials = new BasicAWSCredentials(accessKey, accessSecret);

	// 创建一个SCS客户端
	SCS conn = new SCSClient(credentials);
	/**
	 * Shown only by uploadFile, and dismissed by both handlers and by cancelling.
	 */
	ProgressDialog progressDialog=null;
	/**
	 * True from the upload confirmation until a handler reports or the user cancels. The cancel
	 * listener uses it to choose between reporting a cancelled upload and closing the activity.
	 */
	private boolean uploadfileclicked=false;
	private String video=null;
	private SharedPreferences preference=null;
	private String user=null;
	private Button delfile_button=null;
	private Thread uploadfileThread=null;
	private Thread sendtoserverThread=null;
	/**
	 * 0 lets a finished file upload go on to update the server; cancelling sets it to 1 so that
	 * step is skipped.
	 */
	private int flag=0;
	/**
	 * Shared success message: uploadFile sets the upload text and the delete button sets the
	 * delete text. The second-stage handler shows whichever was set last.
	 */
	String title="上传视频成功";
	/**
	 * A Handler built with no arguments is tied to the looper of the thread that creates it, here
	 * the activity's main thread, so the dialogs below run on the UI thread.
	 */
	Handler uploadVideoInfoToServerhandler=new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			uploadfileclicked=false;
			if(msg.what==1){
				// The list is saved locally only after the server accepted it, so the preferences
				// follow what the server holds.
				preference.edit().putString("video", video).commit();
				Tools.createSuccessSweetDialog(context, title);
			}else{
				progressDialog.dismiss();
				String title="操作失败";
				String text="请检查一下网络设置";
				Tools.createFailSweetDialog(context,title,text);
			}

		};
	};
	/**
	 * Any exception from the post becomes message 0. Otherwise the call counts as a success, and
	 * the response is not inspected.
	 */
	Runnable uploadVideoInfoToServerRunnable=new Runnable() {
		
		@Override
		public void run() {
        	HashMap<String, String> params = new HashMap<String, String>();
        	params.put("user", user);
        	params.put("video", video);
        	try {
				SocketHttpRequester.postString(
						constants.IP+"/teacherdata/updatevideo", params);
				uploadVideoInfoToServerhandler.obtainMessage(1).sendToTarget();

			} catch (Exception e) {
				uploadVideoInfoToServerhandler.obtainMessage(0).sendToTarget();
			}
		}
	};
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				if(netState.isNetOk(context)){
					// If the user cancelled while the file was uploading, flag is 1 and the server
					// list is left unchanged.
					if(flag==0){
						sendtoserverThread=new Thread(uploadVideoInfoToServerRunnable);
						sendtoserverThread.start();
					}
				}else{
					uploadfileclicked=false;
					progressDialog.dismiss();
					String title="上传视频失败";
					String text="请检查一下网络设置";
					Tools.createFailSweetDialog(context,title,text);
				}
			}else{
				uploadfileclicked=false;
				progressDialog.dismiss();
				String title="上传视频失败";
				String text="请检查一下网络设置";
				Tools.createFailSweetDialog(context,title,text);
			}

		};
	};
	/**
	 * Requires url and uploadFileName to be set before the thread starts, which uploadFile does.
	 * Any exception from putObject is reported to handler as message 0.
	 */
	Runnable uploadvideoRunnable=new Runnable() {
		@Override
		public void run() {
			try{
				PutObjectResult putObjectResult =conn.putObject("myeteacher",uploadFileName, new File(url));
				System.out.println(putObjectResult);
				handler.obtainMessage(1).sendToTarget();
				
			} catch  (Exception e)
			{
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Tools.removeTitle(this);
		setContentView(R.layout.activity_uploadvideo);
		
		// The stored list is read before initVideo so that subjects already uploaded are marked on
		// their radio buttons.
		preference = getSharedPreferences("user",MODE_PRIVATE);
		video=preference.getString("video", "");
		initVideo(video);
		user=preference.getString("userName","");
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("正在上传，请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				System.out.println("已经取消了");
				try{
					if(uploadfileThread!=null&&uploadfileThread.isAlive()){
						System.out.println("停止aa线程");
						uploadfileThread.interrupt();
					}
					if(sendtoserverThread!=null&&sendtoserverThread.isAlive()){
						System.out.println("停止线程");
						sendtoserverThread.interrupt();
					}
					handler.removeCallbacks(uploadvideoRunnable);
					uploadVideoInfoToServerhandler.removeCallbacks(uploadVideoInfoToServerRunnable);
					System.out.println("uploadfileclicked="+uploadfileclicked);
					// During an upload, a cancel sets flag so the second stage is not started, and
					// it reports the cancellation. Otherwise the cancel closes the activity.
					if(uploadfileclicked){

						uploadfileclicked=false;
						flag=1;
						String title="已取消上传视频";
						Tools.createFailSweetDialog(context, title, null);
					}else{
						finish();
					}
			}catch(Exception e){
				e.printStackTrace();
				uploadfileclicked=false;
				flag=1;
				String title="已取消上传视频";
				Tools.createFailSweetDialog(context, title, null);
			}
				
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		// An empty user name only shows a dialog; setup continues.
		if(user.equals("")){
			Tools.createNetFailSweetDialog(this);
		}
		// Assigned here, before any listener can run, because all dialogs in the listeners and
		// handlers use context.
		context=this;
    	group = (RadioGroup)findViewById(R.id.uploadvideo_subject);
    	filename_textview=(TextView)findViewById(R.id.uploadvideo_filename);
    	filesize_textview=(TextView)findViewById(R.id.uploadvideo_filesize);
    	choosefile_button=(Button)findViewById(R.id.uploadvideo_choosefile);
    	uploadfile_button=(Button)findViewById(R.id.uploadvideo_upload);
    	delfile_button=(Button)findViewById(R.id.uploadvideo_del);
    	addListener();
	}
	   /**
	    * Entries are separated by "&", and the second "_"-separated part of each entry carries the
	    * subject. For example, "u_数学.mp4" splits into ["u", "数学.mp4"], which contains 数学. The
	    * empty-string check in the loop matters because "".split("&") gives one empty element. Any
	    * entry that matches no listed subject marks the history button.
	    */
	   public void initVideo(String video){
			String[] videos=video.split("&");
			System.out.println("videos.length="+videos.length);
			for(int i=0;i<videos.length&&!video.equals("");i++){
				String subject=(videos[i].split("_")[1]);
				System.out.println("video="+subject);
				if(subject.contains("数学")){
					((RadioButton)findViewById(R.id.uploadvideo_math)).setText("数学(已上传)");
				}else if(subject.contains("英语")){
					((RadioButton)findViewById(R.id.uploadvideo_english)).setText("英语(已上传)");
				}else if(subject.contains("物理")){
					((RadioButton)findViewById(R.id.uploadvideo_physics)).setText("物理(已上传)");
				}else if(subject.contains("语文")){
					((RadioButton)findViewById(R.id.uploadvideo_language)).setText("语文(已上传)");
				}else if(subject.contains("化学")){
					((RadioButton)findViewById(R.id.uploadvideo_chemistry)).setText("化学(已上传)");
				}else if(subject.contains("生物")){
					((RadioButton)findViewById(R.id.uploadvideo_biology)).setText("生物(已上传)");
				}else if(subject.contains("地理")){
					((RadioButton)findViewById(R.id.uploadvideo_geography)).setText("地理(已上传)");
				}else if(subject.contains("政治")){
					((RadioButton)findViewById(R.id.uploadvideo_politics)).setText("政治(已上传)");
				}else{
					((RadioButton)findViewById(R.id.uploadvideo_history)).setText("历史(已上传)");
				}
			}
		}
    /**
     * Uses request code 0, which onActivityResult does not check. If no app can pick content,
     * nothing happens.
     */
    private void showFileChooser() { 
        Intent filechoose = new Intent(Intent.ACTION_GET_CONTENT); 
        filechoose.setType("video/*");
        filechoose.addCategory(Intent.CATEGORY_OPENABLE); 
         
        try { 
            startActivityForResult( 
                    Intent.createChooser(filechoose, "选择视频文件"),  
                    0); 
        } catch (ActivityNotFoundException ex) { 
            return; 
        } 
    } 
    public void addListener(){
    	group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup groups, int checkedId) {
				int radioButtonId = groups.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) uploadVideoActivity.this.findViewById(radioButtonId);
				// Cutting to two characters removes the "(已上传)" suffix that initVideo adds, so
				// subject is the same whether or not the label was marked.
				subject=rb.getText().toString();
				subject=subject.substring(0, 2);
			}
		});
    	choosefile_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFileChooser();
			}
		});
    	delfile_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A change starts from the list the server last accepted, so one that failed or
				// was cancelled leaves nothing behind.
				video=preference.getString("video", "");
				//如果要删除的视频已经上传
				if(video.contains(subject)){
					// Entries containing the subject are blanked, and the rest are joined again
					// with "&". For example, "u_数学.mp4&u_英语.mp4" with subject 数学 becomes
					// "u_英语.mp4".
					String[] arrays=video.split("&");
					for(int i=0;i<arrays.length;i++){
						if(arrays[i].contains(subject)){
							arrays[i]="";
						}
					}
					video="";
					for(int i=0;i<arrays.length;i++){
						//如果不是删除的视频类型
						System.out.println("arrays[i]="+arrays[i]);
						if(!arrays[i].equals("")){
							if(!video.equals("")){
							video+="&";
							}  
							video+=arrays[i];
						}
					}
					System.out.println("删除之后，视频列表为"+video);
					// Sets the success message for the second-stage handler; uploadFile sets it
					// back to the upload text.
					title="删除视频成功";
					// No progress dialog is shown for a delete, and no file is removed from the
					// bucket. Only the list posted to the server changes.
					new Thread(uploadVideoInfoToServerRunnable).start();                                                                                                                                                                                                                                                                
				}else{
					String title="该视频尚未上传，无法删除";
					Tools.createFailSweetDialog(context, title, null);
				}
			}
		});
    	uploadfile_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
		
			public void onClick(View v) {
				// The checks run in order: a file was chosen, it is at most 15 MB, and the network
				// is up.
				if(fileName==null){
					String title="请选择文件";
					String text="";
					 Tools.createFailSweetDialog(context, title, text);
				}else if(size>15){
					String title="文件过大，应该小于15m";
					String text="";
					 Tools.createFailSweetDialog(context, title, text);
				}else if(netState.isNetOk(context)){
					String title="";
					if(netState.isWifiConnected(context)){
						title="当前位于wifi环境下，确定上传吗";
					}else{
						title="当前位于移动网络环境下，确定上传吗";
					}
					// 3: warning dialog type
		            new SweetAlertDialog(context, 3)
	                .setTitleText("上传视频")
	                .setContentText(title)
	                .setCancelText("取消")
	                .setConfirmText("确认")
	                .showCancelButton(true)
	                .setCancelClickListener(null)
	                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	                    @Override
	                    public void onClick(SweetAlertDialog sweetAlertDialog) {
	                        // Set before uploadFile so that a cancel during the upload is treated
	                        // as stopping it. Resetting flag re-enables the second stage after an
	                        // earlier cancel.
	                        uploadfileclicked=true;
	                        flag=0;
	                        uploadFile();
	                    }
	                })
	                .show();

				}else{
					Tools.createNetFailSweetDialog(context);
				}
			}
		});
    }
    public void uploadFile(){
    	title="上传视频成功";
    	
		// The key is the user, "_", the subject, and the extension from the last dot. With no dot
		// the extension is empty. For example, user "u", subject 数学 and file "a.b.mp4" give
		// "u_数学.mp4".
		uploadFileName=constants.user+"_"+subject+fileName.substring(fileName.contains(".")?fileName.lastIndexOf("."):fileName.length());

		// Starts from the saved list, and skips adding a key the list already contains, so
		// uploading the same subject and extension again does not duplicate its entry.
		video=preference.getString("video", "");
		if(video.equals("")){
			video=uploadFileName;
		}else if(!video.contains(uploadFileName)){
			video=video+"&"+uploadFileName;
		}
		System.out.println("要上传的视频为"+video);
		progressDialog.show();
		uploadfileThread=new Thread(uploadvideoRunnable);
		uploadfileThread.start();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        if (resultCode == RESULT_OK) { 
             //Get the Uri of the selected file 
        	Uri uri = data.getData(); 
             // Turns the picked content Uri into a file path, which the upload reads with new
             // File(url); the displayed name is the part after the last "/".
             url = FileUtils.getPath(this, uri);
             Log.i("ht", "url"+url);
             fileName=url.substring(url.lastIndexOf("/")+1);
             filename_textview.setText(fileName);
             // 3: size in MB
             size=FileUtils.getFileOrFilesSize(url, 3);
             // Shows the size as a plain double in megabytes.
             filesize_textview.setText(""+size);
        } 
        super.onActivityResult(requestCode, resultCode, data); 
    } 
}
