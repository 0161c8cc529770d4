/*
 * Walks the whole data screen. It picks a picture from the gallery and saves it in the preview,
 * and fills name, sex, teaching time, subjects, salary and category through dialogs. It then picks
 * an address in the location screen, uploads, and reads the data back from the server. Each screen
 * started for a result is built separately, and its result is fed back with receiveResult in the
 * order the data screen expects. A second test checks that finishing with no picture is refused.
 */
package com.example.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.constants.constants;
import com.example.sina.AppTest;
import com.example.sina.R;
import com.example.tools.ShowImageActivity;
import com.example.tools.SocketHttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Edit my data (picture, location and the rest), upload it, and the profile shows the new icon. */
public class PersonDataTest extends AppTest {
	/**
	 * Clicks one row of the data list and returns the dialog that row opens.
	 */
	private static AlertDialog row(personDataActivity data, int position) {
		shadowOf((ListView) data.findViewById(R.id.persondata_list2)).performItemClick(position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(personDataActivity data, int position, int item) {
		shadowOf(row(data, position)).clickOnItem(item);
	}

	private static File picture() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The picture is a 1000x1000 PNG; the cached icon is later expected at 500 wide, half
			// this size.
			Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void editedDataIsUploadedAndTheProfileDownloadsTheIcon() throws Exception {
		logInAsTeacher();
		personDataActivity data = Robolectric.buildActivity(personDataActivity.class).setup().get();

		choose(data, 0, 0);
		IntentForResult gallery = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// -1 is Activity.RESULT_OK; the Uri points at the PNG just written.
		shadowOf(data).receiveResult(gallery.intent, -1, new Intent().setData(Uri.fromFile(picture())));
		IntentForResult preview = shadowOf(data).getNextStartedActivityForResult();
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, preview.intent).setup().get();
		show.findViewById(R.id.showimage_save).performClick();
		// After save, the preview answers with result code 4, and that result is handed back to
		// the data screen.
		assertEquals(4, shadowOf(show).getResultCode());
		shadowOf(data).receiveResult(preview.intent, 4, shadowOf(show).getResultIntent());

		AlertDialog name = row(data, 1);
		((EditText) name.findViewById(R.id.personData_nameedit)).setText("李老师");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Item 1 of the sex row and item 2 of the teaching-time row give 女 and 3-5年, which are
		// checked after upload.
		choose(data, 2, 1);
		choose(data, 3, 2);
		// English in grade two and maths in grade three are stored as "J&R". 'J' is 74-64=10, so
		// grade 10/9=1 and subject 10%9=1. 'R' is 18, so grade 2 and subject 0, per
		// changeStrToSubject.
		AlertDialog subjects = row(data, 4);
		((CheckBox) subjects.findViewById(R.id.two_english_checkbox)).setChecked(true);
		((CheckBox) subjects.findViewById(R.id.three_math_checkbox)).setChecked(true);
		subjects.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog salary = row(data, 6);
		((EditText) salary.findViewById(R.id.personData_salaryedit)).setText("120");
		salary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		salary = row(data, 6);
		((EditText) salary.findViewById(R.id.personData_salaryedit)).setText("12O");
		salary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog wrongSalary = waitForDialogAfter(null);
		assertEquals("工资填写错误，包含不合法字符", title(wrongSalary));
		choose(data, 7, 1);
		// Category takes two steps: a kind from the first dialog, then an item from the dialog it
		// opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		shadowOf((ListView) data.findViewById(R.id.persondata_list2)).performItemClick(5);
		IntentForResult where = shadowOf(data).getNextStartedActivityForResult();
		myLocationActivityi location = Robolectric.buildActivity(myLocationActivityi.class, where.intent).setup().get();
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "哈尔滨市南岗区西大直街92号");
		place.setLatitude(45.75);
		place.setLongitude(126.63);
		shadowOf((Geocoder) ReflectionHelpers.getField(location, "geocoder")).setFromLocation(Collections.singletonList(place));
		type(location, R.id.searchkey, "哈尔滨工业大学");
		location.findViewById(R.id.search).performClick();
		Dialog useIt = waitForDialogAfter(wrongSalary);
		click(useIt, R.id.confirm_button);
		// Code 5 carries the chosen address back, and receiveResult hands it on to the data
		// screen.
		assertEquals(5, shadowOf(location).getResultCode());
		shadowOf(data).receiveResult(where.intent, 5, shadowOf(location).getResultIntent());

		data.findViewById(R.id.personData_upload).performClick();
		assertEquals("收到您的认证信息", title(waitForDialogAfter(useIt)));
		// The data is read back over HTTP from the same server the app uploaded to.
		JSONObject stored = new JSONObject(SocketHttpRequester.postString(constants.IP + "/teacherdata/getData",
				Collections.singletonMap("user", TEACHER)));
		assertEquals("李老师", stored.getString("name"));
		assertEquals("女", stored.getString("sex"));
		assertEquals("3-5年", stored.getString("teachingtime"));
		assertEquals("J&R", stored.getString("subject"));
		assertEquals(120, stored.getInt("expectedsalary"));
		assertEquals("在职_省重点中学教师", stored.getString("category"));
		assertEquals("哈尔滨市南岗区西大直街92号", stored.getString("address"));
		assertEquals("45.75", stored.getString("lat"));
		// The upload also filed one certification request for this teacher.
		assertEquals(Collections.singletonList(TEACHER), server.certificationRequests());
		assertEquals("李老师", prefs("user").getString("name", ""));

		File cached = new File(Environment.getExternalStorageDirectory(), "E-teacher/icon/icon.jpg");
		assertEquals(500, BitmapFactory.decodeFile(cached.getPath()).getWidth());
		// Deleting the cache and opening the profile again shows that the icon is downloaded back
		// from the server.
		assertTrue(cached.delete());
		logInAsTeacher();
		Robolectric.buildActivity(personinfoActivity.class).setup();
		waitUntil(cached::exists);
	}

	@Test
	public void missingPictureIsReportedBeforeUpload() {
		logInAsTeacher();
		personDataActivity data = Robolectric.buildActivity(personDataActivity.class).setup().get();
		data.findViewById(R.id.personData_done).performClick();
		assertEquals("请选择头像", title(waitForDialogAfter(null)));
		// The refusal is local, so no certification request reaches the server.
		assertFalse(server.certificationRequests().contains(TEACHER));
	}
}
