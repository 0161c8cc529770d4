/*
 * Builds a profile-editing screen whose two lists show account rows and profile rows. Row taps
 * open dialogs, a location screen or an image picker, and each choice is written into shared
 * static fields and into the matching row. The apply and done buttons run the same steps with
 * different remark and message texts: they fold in the current location and the subject
 * checkboxes, validate with check(), then upload on a worker thread. The handler then either
 * refreshes the rows and saves them to the "user" preferences, or shows an error dialog.
 */
package com.example.personinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.example.changpwd.changepwdActivity;
import com.example.constants.constants;
import com.example.sina.MyProgressBar;
import com.example.sina.R;
import com.example.tools.FileUtils;
import com.example.tools.FormFile;
import com.example.tools.ShowImageActivity;
import com.example.tools.SocketHttpRequester;
import com.example.tools.SweetAlertDialog;
import com.example.tools.Tools;
import com.example.tools.netState;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The profile row positions are fixed by setListData2's add order (0 avatar, 1 name, 2 sex, 3
 * teaching time, 4 subject, 5 location, 6 salary, 7 category), and every list2.get(n) call below
 * relies on that order.
 */
public class personDataActivity extends Activity {

	private CornerListView cornerListView1 = null;
	private CornerListView cornerListView2 = null;

	private personDataAdapter adapter1;
	private personDataAdapter adapter2;
	private ArrayList<personDataEntity> list1 = null;
	private ArrayList<personDataEntity> list2 = null;
	private Button apply;
	private Button done;
	private String user = null;
	/**
	 * These profile values are static, so they are shared by every instance of the activity. That
	 * is how the static check() and the upload runnable read them. onCreate reloads them from
	 * preferences, replacing whatever a previous instance left behind.
	 */
	private static String iconpath = null;
	private static String name = null;
	private static String sex = null;
	private static String teachingtime = null;
	private static String subject = null;
	private static String lastsubject = null;
	private static String lat = null;
	private static String lon = null;
	private static String expectedsalary = null;
	private static String category = null;
	private Bitmap icon = null;
	private static String address = null;
	private ProgressBar progress = null;
	private Context context = null;

	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private String remark = null;
	private String mytitle = null;
	private String mytext = null;

	private AlertDialog.Builder builder;
	/**
	 * Holds one 0/1 flag per subject checkbox, 27 in all. Pressing cancel in the subject dialog
	 * replaces it with a fresh all-zero array, and both buttons read it to build the subject code.
	 */
	static int[] checked = new int[27];
	/**
	 * Created on the main thread, so it runs on the main looper, where views may be touched. It
	 * receives 1 from uploadDataRunnable after a successful post and 0 after any exception.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progress.setVisibility(View.GONE);
			if (msg.what == 1) {
				list2.get(1).setValue(name);
				list2.get(2).setValue(sex);
				list2.get(3).setValue(teachingtime);
				list2.get(4).setValue("已经选择");
				list2.get(5).setValue(address);
				list2.get(6).setValue(expectedsalary);
				// The row shows only the part after the first underscore. "在职_X" displays as "X",
				// matching what setListData2 shows.
				list2.get(7).setValue(category.split("_")[1]);
				adapter2.notifyDataSetChanged();
				// Every key is committed on its own, including subject, which now holds the letter
				// code the buttons built rather than the text shown in row 4.
				editor.putString("name", name).commit();
				editor.putString("sex", sex).commit();
				editor.putString("teachingtime", teachingtime).commit();
				editor.putString("subject", subject).commit();
				editor.putString("address", address).commit();
				editor.putString("expectedsalary", expectedsalary).commit();
				editor.putString("category", category).commit();
				editor.putString("lat", lat).commit();
				editor.putString("lon", lon).commit();
				// The title and text come from whichever button started the upload. The done
				// button leaves mytext null.
				new SweetAlertDialog(context, 2)
						.setTitleText(mytitle).setContentText(mytext).show();
			} else {
				String title = getString(R.string.uploadinfoerror);
				String text = getString(R.string.checknet);
				Tools.createFailSweetDialog(context, title, text);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order here matters: preferences are read before setListData2, because that method
		// calls equals() on the static fields and needs them loaded, and the listeners are
		// attached before any click can reach them.
		super.onCreate(savedInstanceState);
		Tools.removeTitle(this);
		setContentView(R.layout.activity_persondata);
		progress = MyProgressBar.createProgressBar(this, null);
		progress.setVisibility(View.GONE);
		apply = (Button) findViewById(R.id.personData_upload);
		done = (Button) findViewById(R.id.personData_done);

		this.preferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		this.editor = this.preferences.edit();

		// An empty string is the default for every key, so a missing value reaches the list as the
		// "please choose" placeholder and reaches check() as a missing field.
		user = preferences.getString("userName", "");
		name = preferences.getString("name", "");
		sex = preferences.getString("sex", "");
		teachingtime = preferences.getString("teachingtime", "");
		subject = preferences.getString("subject", "");
		// Keeps the raw stored subject before it is converted for display. The buttons fall back
		// to this value when no checkbox is ticked, so the upload sends the stored form and not
		// the display text.
		lastsubject = subject;
		if (!subject.equals("")) {
			subject = Tools.changeStrToSubject(subject);
		}
		address = preferences.getString("address", "");
		expectedsalary = preferences.getString("expectedsalary", "");
		category = preferences.getString("category", "");
		lat = preferences.getString("lat", "");
		lon = preferences.getString("lon", "");
		iconpath = preferences.getString("imgpath", "");
		// A stored certify flag of "是" only relabels the apply button. Both buttons stay active.
		if (preferences.getString("certify", "").equals("是")) {
			apply.setText("重新认证");
		}
		addApplyListener();
		// The handler and the dialogs use this field, so it must be set before the first click or
		// upload result. It is set here, before any can happen.
		context = this;
		list1 = new ArrayList<personDataEntity>();
		list2 = new ArrayList<personDataEntity>();
		cornerListView1 = (CornerListView) findViewById(R.id.persondata_list1);
		cornerListView2 = (CornerListView) findViewById(R.id.persondata_list2);
		setListData1(list1);
		setListData2(list2);
		adapter1 = new personDataAdapter(getApplicationContext(), list1);
		adapter2 = new personDataAdapter(getApplicationContext(), list2);
		cornerListView1.setAdapter(adapter1);
		cornerListView2.setAdapter(adapter2);
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the second account row reacts, opening the change-password screen. Row 0
				// shows constants.user and does nothing when tapped.
				if (arg2 == 1) {
					startActivity(new Intent(getApplicationContext(),
							changepwdActivity.class));
				}

			}
		});
		cornerListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The profile row position chooses the editor. Positions 0 to 6 are handled one by
				// one, and any other position, which in practice is only 7, opens the category
				// chooser.
				if (position == 0) {
					uploadIcon();
				} else if (position == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							personDataActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					// 引入控件
					View layout = inflater.inflate(R.layout.alert_edittext,
							(ViewGroup) findViewById(R.id.persondata_name));
					// 设置alertdialog
					builder.setTitle("填写姓名");
					builder.setView(layout);
					final EditText edit = (EditText) layout
							.findViewById(R.id.personData_nameedit);

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									String temp = "";
									// Empty input is ignored, so the earlier name and row text
									// stay unchanged.
									if (!edit.getText().toString().isEmpty()) {
										temp = edit.getText().toString();
										name = temp;
										list2.get(1).setValue(temp);
										adapter2.notifyDataSetChanged();

									}

								}
							});
					builder.create().show();
				} else if (position == 2) {
					showsex();
				} else if (position == 3) {
					showteachingtime();
				} else if (position == 4) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							personDataActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					// 引入控件
					View layout = inflater
							.inflate(R.layout.kemu_checkbox, null);
					// 设置alertdialog
					builder.setTitle("选择科目");
					builder.setView(layout);
					// The helper gets the inflated checkbox layout. The confirm button only
					// relabels row 4 and never reads the boxes itself, so the subject selection
					// reaches the upload only through the static checked array.
					addListener.addSubjectListener(layout);
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Cancel discards every tick made since the array was last
									// reset, because the buttons would otherwise still encode
									// them.
									checked = new int[27];
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									list2.get(4).setValue("已经选择");
									adapter2.notifyDataSetChanged();
								}
							});
					builder.create().show();
				} else if (position == 5) {
					if (netState.isNetOk(context)) {
						// The location screen is started with request code 1, but onActivityResult
						// reacts only to its result codes, 5 (address in the "address" extra) and
						// 6 (no address chosen).
						startActivityForResult(new Intent(
								personDataActivity.this,
								myLocationActivityi.class), 1);
					} else {
						Tools.createNetFailSweetDialog(context);
					}
				} else if (position == 6) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							personDataActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					// 引入控件
					View layout = inflater.inflate(R.layout.salary_edittext,
							(ViewGroup) findViewById(R.id.persondata_salary));
					final EditText edit = (EditText) layout
							.findViewById(R.id.personData_salaryedit);
					// 设置alertdialog
					builder.setTitle("填写期望工资");
					builder.setView(layout);
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String temp = edit.getText().toString();
									if (!temp.isEmpty()) {
										try {
											// The parse is only a check; the salary and its row are
											// updated only when the text is a valid number.
											Double.valueOf(temp);
											expectedsalary = temp;
											list2.get(6).setValue(temp);
											adapter2.notifyDataSetChanged();
										} catch (Exception e) {
											String title = "工资填写错误，包含不合法字符";
											String text = "请重新填写";
											Tools.createFailSweetDialog(context,
													title, text);
										}
									}
								}
							});
					builder.create().show();
				} else {
					showCategory();
				}

			}

		});

	}

	/**
	 * Item 0 starts a gallery pick with request 2, which onActivityResult forwards to the crop
	 * screen. Item 1 starts the camera with request 0, whose thumbnail comes back in the result
	 * extras.
	 */
	public void uploadIcon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				personDataActivity.this);
		String[] icon = getResources().getStringArray(R.array.uploadIcon);
		builder.setItems(icon, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {// 本机上传
					// 从相册获得图片
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, 2);

				} else if (arg1 == 1) {// 拍照上传
					// 拍照获得图片
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 0);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Reuses one builder for two steps. The first list picks student or employed, then the same
	 * builder gets the sub-list and shows a second dialog.
	 */
	public void showCategory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				personDataActivity.this);

		final String[] school = getResources().getStringArray(R.array.school);
		final String[] teacher = getResources()
				.getStringArray(R.array.teacher);
		builder.setItems(getResources().getStringArray(R.array.category),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (arg1 == 0) {
							builder.setItems(school,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											// The stored category is the prefix, an underscore,
											// then the choice, for example "在校大学生_" plus
											// school[1]. The row shows the bare choice, or the
											// prefix alone when the choice is "不限".
											category = "在校大学生_"
													+ school[arg1];
											if (school[arg1].equals("不限")) {
												list2.get(7).setValue("在校大学生");
											} else {
												list2.get(7)
														.setValue(school[arg1]);
											}
											adapter2.notifyDataSetChanged();
										}
									});
							builder.create().show();
						} else {
							builder.setItems(teacher,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											// The employed branch mirrors the student branch, with
											// a different prefix and array.
											category = "在职_"
													+ teacher[arg1];
											if (teacher[arg1].equals("不限")) {
												list2.get(7).setValue("在职");
											} else {
												list2.get(7)
														.setValue(teacher[arg1]);
											}
											adapter2.notifyDataSetChanged();
										}
									});
							builder.create().show();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * The picked array entry is stored as shown, so the uploaded teaching time is the display text
	 * itself.
	 */
	public void showteachingtime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				personDataActivity.this);
		final String[] array = getResources().getStringArray(R.array.teachingtime);
		builder.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				teachingtime = array[arg1];
				list2.get(3).setValue(teachingtime);
				adapter2.notifyDataSetChanged();
			}
		});
		builder.create().show();
	}

	/**
	 * Only two outcomes exist: item 0 gives "男" and every other index gives "女".
	 */
	public void showsex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				personDataActivity.this);
		builder.setItems(getResources().getStringArray(R.array.sex),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (arg1 == 0) {
							sex = "男";
							list2.get(2).setValue(sex);
							adapter2.notifyDataSetChanged();
						} else {
							sex = "女";
							list2.get(2).setValue(sex);
							adapter2.notifyDataSetChanged();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Fills the two account rows: the phone number from constants.user and the change-password
	 * entry that the click handler at position 1 opens.
	 */
	public void setListData1(ArrayList<personDataEntity> list) {
		
		personDataEntity info6 = new personDataEntity();
		info6.setKey("手机号码");
		info6.setValue(constants.user);
		personDataEntity info7 = new personDataEntity();
		info7.setKey("修改密码");
		info7.setValue("点击修改密码");
		
		list.add(info6);
		list.add(info7);
	}

	/**
	 * Each row shows its stored value, or a placeholder prompt when the value is empty. Some rows
	 * show a fixed label instead of the value.
	 */
	private void setListData2(ArrayList<personDataEntity> list) {
		

		personDataEntity info1 = new personDataEntity();
		info1.setKey("头像");
		File file = new File(Environment.getExternalStorageDirectory(),
				"/E-teacher/icon/icon.jpg");
		System.out.println("iconpath=" + iconpath);
		// The avatar row shows a prompt only when there is no stored path and no saved icon.jpg.
		// If the file exists, iconpath is pointed at it, even over a different stored path.
		if (iconpath.equals("") && file.exists() == false) {
			info1.setValue("上传头像");
		} else {
			if (file.exists()) {
				iconpath = file.getPath();

			}
			info1.setValue("已经选择");
		}
		personDataEntity info2 = new personDataEntity();
		info2.setKey("姓名");
		if (name.equals("")) {
			info2.setValue("请填写");
		} else {
			info2.setValue(name);
		}

		personDataEntity info3 = new personDataEntity();
		info3.setKey("性别");
		if (sex.equals("")) {
			info3.setValue("请选择");
		} else {
			info3.setValue(sex);
		}
		personDataEntity info4 = new personDataEntity();
		info4.setKey("教龄");
		if (teachingtime.equals("")) {
			info4.setValue("请选择");
		} else {
			info4.setValue(teachingtime);
		}
		personDataEntity info5 = new personDataEntity();
		info5.setKey("科目");
		// The subject row shows the display form produced in onCreate, not the raw stored code.
		if (subject.equals("")) {
			info5.setValue("请选择");
		} else {
			info5.setValue(subject);
		}
		personDataEntity info8 = new personDataEntity();
		info8.setKey("我的位置");
		if (address.equals("")) {
			info8.setValue("请选择");
		} else {
			info8.setValue(address);
		}
		personDataEntity info9 = new personDataEntity();
		info9.setKey("期望工资");
		if (expectedsalary.equals("")) {
			info9.setValue("请选择");
		} else {
			info9.setValue(expectedsalary);
		}
		personDataEntity info10 = new personDataEntity();
		info10.setKey("类别");
		if (category.equals("")) {
			info10.setValue("请选择");
		} else {
			// Same split as the handler: for a stored "在职_X" the row shows "X".
			info10.setValue(category.split("_")[1]);
		}

		// The add order sets the row positions that the click handler and onActivityResult use, so
		// adding a row here shifts every index after it.
		list.add(info1);
		list.add(info2);
		list.add(info3);
		list.add(info4);
		list.add(info5);
		list.add(info8);
		list.add(info9);
		list.add(info10);
	}

	/**
	 * Makes sure E-teacher/icon exists on external storage before any icon.jpg is written. When
	 * storage is not mounted it does nothing, and the later file writes go to their catch blocks.
	 */
	public void creatAppDir() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File ff = new File(Environment.getExternalStorageDirectory(),
					"E-teacher");
			if (!ff.exists()) {
				ff.mkdirs();
			}
			File f = new File(Environment.getExternalStorageDirectory(),
					"E-teacher/icon");
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * Returns a bitmap sampled down toward about 480x800 and then quality-reduced by
	 * compressImage. It needs a decodable file path.
	 */
	private Bitmap getimage(String srcPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, so the size is
		// known before any pixels are loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Scaling follows the longer side. A 1920x1080 image gives be = 1920/480 = 4; a 3000x4000
		// image gives be = 4000/800 = 5. A square image follows its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Any result of one or less becomes 1, which means the image is decoded at full size.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes the bitmap as JPEG and decodes it again. The returned bitmap carries the JPEG
	 * quality loss, but its pixel size stays the same.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Each pass encodes at the current quality and then lowers it by 10, so the tries run 100,
		// 90 and so on down to 0. The loop stops at the first encoding of 32 KB or less, or after
		// the quality-0 pass.
		while (baos.toByteArray().length / 1024 > 32 && options >= 0) {
			// 循环判断如果压缩后图片是否大于32kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 每次都减少10
			options -= 10;
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Several independent ifs are tested against resultCode, and most ignore requestCode, so a
	 * result code from any started screen can trigger them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("req=" + requestCode + " res=" + resultCode);
		// 选择图片之前先创建文件夹存照片
		creatAppDir();
		// Result code 6 from the location screen resets the location row to its no-address label.
		// The address field itself is left unchanged.
		if (resultCode == 6) {
			list2.get(5).setValue("尚未选择地址");
			adapter2.notifyDataSetChanged();
		}
		// 接受位置信息
		if (resultCode == 5) {
			address = data.getStringExtra("address");
			list2.get(5).setValue(address);
			adapter2.notifyDataSetChanged();
		}
		// 打开缩放界面
		if (resultCode == RESULT_OK && requestCode == 2) {
			Intent intent = new Intent(this, ShowImageActivity.class);
			intent.setData(data.getData());
			startActivityForResult(intent, 3);
		}

		// Result code 4 carries the chosen image Uri. The scaled image is saved at quality 80 to
		// the fixed icon.jpg, and iconpath is pointed at that copy once it is written, so the
		// upload sends the saved file.
		if (resultCode == 4) {
			list2.get(0).setValue("已经选择");
			System.out.println("requestCode" + requestCode);
			Uri uri = data.getData();
			iconpath = FileUtils.getPath(getApplicationContext(), uri);

			Log.e("uri", uri.toString());
			// getimage already ends with compressImage, so this second call runs the 32 KB quality
			// loop again on the reduced bitmap.
			icon = getimage(iconpath);
			icon = compressImage(icon);
			File myCaptureFile = new File(
					Environment.getExternalStorageDirectory(),
					"E-teacher/icon/icon.jpg");

			// If createNewFile fails, the FileOutputStream below fails too. The catch then only
			// prints, and iconpath keeps the source file path that FileUtils resolved.
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String imagepath = myCaptureFile.getPath();
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));

				icon.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				iconpath = imagepath;
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} else if (resultCode == RESULT_OK && requestCode == 0) {
			// 判断sdcard卡是否可用
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.i("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// 获取时间
			String name = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA))
					+ ".jpg";
			// 取得相片后返回本画面
			Bundle bundle = data.getExtras();
			// The camera returns only the small preview bitmap in the "data" extra, and that
			// bitmap is what gets saved.
			icon = (Bitmap) bundle.get("data");
			// 把拍的照片存到手机
			File file = new File(Environment.getExternalStorageDirectory(),
					"/E-teacher/icon/icon.jpg");

			String filename = file.getPath();
			// iconpath and the row are updated before the file is written. If the write fails,
			// check() still passes on the path and the upload uses whatever icon.jpg holds, if
			// anything.
			iconpath = filename;
			list2.get(0).setValue("已经选择");
			adapter2.notifyDataSetChanged();

			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(filename);
				icon.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {

				// The stream is flushed and closed in finally, so the file is closed even when
				// compress fails. A failed open leaves fOut null and skips this.
				if (fOut != null) {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The two handlers differ only in the remark sent to the server and in the success dialog
	 * texts. Everything else, including the subject encoding, is the same code.
	 */
	public void addApplyListener() {

		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remark = "想要认证";
				mytitle = "收到您的认证信息";
				mytext = "我们会尽快与您联系";
				// A known current location overrides lat, lon and the address chosen in the
				// location screen. Without one, the loaded or chosen values stay.
				if (constants.currentLocation != null) {
					lat = constants.currentLocation.latitude + "";
					lon = constants.currentLocation.longitude + "";
					address = constants.address;
				}
				String subject2 = "";
				// Produces a 27-digit string such as "0100…" only so that check() sees a non-empty
				// subject when any box is ticked. It is replaced before the upload.
				for (int i = 0; i < 27; i++) {
					subject2 = subject2 + checked[i];
				}
				if (subject2.contains("1")) {
					subject = subject2;
				}

				System.out.println("iconpath=" + iconpath);
				System.out.println("name=" + name);
				System.out.println("sex=" + sex);
				System.out.println("teachingtime=" + teachingtime);
				System.out.println("subject=" + subject);
				System.out.println("lat=" + lat);
				System.out.println("lon=" + lon);
				System.out.println("address=" + address);
				System.out.println("expectedsalary=" + expectedsalary);
				System.out.println("category=" + category);

				if (check(context)) {
					System.out.println("subject=" + subject);
					// 选中的科目按下标编码为字母，以&连接
					String str = "";
					// Index i becomes the character 64+i, so ticks at 1 and 3 give "A&" then
					// "A&C&", trimmed below to "A&C". Index 0 gives '@'.
					for (int i = 0; i < checked.length; i++) {
						if (checked[i] == 1) {
							str = str + (char) (64 + i) + "&";
						}
					}
					// With no ticks, the raw subject saved in onCreate is uploaded again, instead
					// of the display text.
					if (str.equals("")) {
						subject = lastsubject;
					} else {
						subject = str.substring(0, str.length() - 1);
					}

					progress.setVisibility(View.VISIBLE);
					// The progress bar shown here is hidden again by the handler for both
					// outcomes.
					new Thread(uploadDataRunnable).start();
				}
			}
		});
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The done button runs the same steps as apply, but sends a different remark and
				// shows no content text on success.
				remark = "不想认证";
				mytitle = "上传个人信息成功";
				mytext = null;
				if (constants.currentLocation != null) {
					lat = constants.currentLocation.latitude + "";
					lon = constants.currentLocation.longitude + "";
					address = constants.address;
				}
				String subject2 = "";
				for (int i = 0; i < 27; i++) {
					subject2 = subject2 + checked[i];
				}
				if (subject2.contains("1")) {
					subject = subject2;
				}

				System.out.println("iconpath=" + iconpath);
				System.out.println("name=" + name);
				System.out.println("sex=" + sex);
				System.out.println("teachingtime=" + teachingtime);
				System.out.println("subject=" + subject);
				System.out.println("lat=" + lat);
				System.out.println("lon=" + lon);
				System.out.println("address=" + address);
				System.out.println("expectedsalary=" + expectedsalary);
				System.out.println("category=" + category);

				if (check(context)) {
					System.out.println("subject=" + subject);
					// 选中的科目按下标编码为字母，以&连接
					String str = "";
					for (int i = 0; i < checked.length; i++) {
						if (checked[i] == 1) {
							str = str + (char) (64 + i) + "&";
						}
					}
					if (str.equals("")) {
						subject = lastsubject;
					} else {
						subject = str.substring(0, str.length() - 1);
					}

					progress.setVisibility(View.VISIBLE);
					new Thread(uploadDataRunnable).start();
				}
			}
		});

	}

	/**
	 * Runs on a background thread and reads the static fields as they were when the thread
	 * started. It only signals the result through the handler, which updates views on the main
	 * thread.
	 */
	Runnable uploadDataRunnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("in uploadData");
			// The icon file is sent under the name user + "icon.jpg", whatever the local file is
			// called.
			File uploadfile = new File(iconpath);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user", user);
			params.put("name", name);
			params.put("sex", sex);
			params.put("teachingtime", teachingtime);
			params.put("subject", subject);
			params.put("lat", lat);
			params.put("lon", lon);
			params.put("expectedsalary", expectedsalary);
			params.put("category", category);
			params.put("address", address);
			params.put("remark", remark);

			FormFile formfile = new FormFile(user + "icon.jpg", uploadfile,
					"jpeg", "image/jpeg");
			try {
				SocketHttpRequester.post(constants.IP + "/teacherdata", params,
						formfile);
				// Any exception from building the request or from posting it sends 0, so the user
				// sees the same network error for every failure.
				handler.obtainMessage(1).sendToTarget();
			} catch (Exception e) {
				handler.obtainMessage(0).sendToTarget();
			}
		}
	};

	/**
	 * Checks the network first, then the fields in a fixed order, and shows a dialog only for the
	 * first failure. For example, with a name but no sex, only the choose-sex dialog appears and
	 * the method returns false.
	 */
	public static boolean check(Context context) {
		boolean login = true;
		// Without a network, the field checks are skipped and only the network dialog is shown.
		if (netState.isNetOk(context)) {
			if (iconpath == null || iconpath.equals("")) {
				login = false;
				String title = "请选择头像";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (name == null || name.equals("")) {
				login = false;
				String title = "请填写名字";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (sex == null || sex.equals("")) {
				login = false;
				String title = "请选择性别";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (teachingtime == null || teachingtime.equals("")) {
				login = false;
				String title = "请选择教龄";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (subject == null || subject.equals("")) {
				login = false;
				String title = "请选择科目";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (expectedsalary == null || expectedsalary.equals("")) {
				login = false;
				String title = "请填写期望工资";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			} else if (category == null || category.equals("")) {
				login = false;
				String title = "请选择类别";
				String text = "";
				Tools.createFailSweetDialog(context, title, text);
			}
		} else {
			login = false;
			Tools.createNetFailSweetDialog(context);
		}
		return login;
	}
}
