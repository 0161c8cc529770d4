package com.example.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.constants.constants;
import com.example.sina.AppTest;
import com.example.sina.R;
import com.example.tools.SocketHttpRequester;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class UploadVideoTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String storedVideo() throws Exception {
		return new JSONObject(SocketHttpRequester.postString(constants.IP + "/teacherdata/getData",
				Collections.singletonMap("user", TEACHER))).getString("video");
	}

	private static uploadVideoActivity openForHistory() {
		uploadVideoActivity screen = Robolectric.buildActivity(uploadVideoActivity.class).setup().get();
		screen.findViewById(R.id.uploadvideo_history).performClick();
		return screen;
	}

	@Test
	public void uploadAHistoryVideoThenDeleteIt() throws Exception {
		System.setProperty("scs.root", folder.getRoot().getPath());
		File lesson = folder.newFile("lesson.mp4");
		Files.write(lesson.toPath(), new byte[2048]);
		logInAsTeacher();
		uploadVideoActivity screen = openForHistory();
		screen.findViewById(R.id.uploadvideo_choosefile).performClick();
		IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(chooser.intent, -1, new Intent().setData(Uri.fromFile(lesson)));
		assertEquals("lesson.mp4", ((TextView) screen.findViewById(R.id.uploadvideo_filename)).getText().toString());
		screen.findViewById(R.id.uploadvideo_upload).performClick();
		Dialog ask = waitForDialogAfter(null);
		click(ask, R.id.confirm_button);
		assertEquals("上传视频成功", title(waitForDialogAfter(ask)));
		assertTrue(new File(folder.getRoot(), "myeteacher/" + TEACHER + "_历史.mp4").exists());
		assertEquals(TEACHER + "_历史.mp4", storedVideo());

		logInAsTeacher();
		screen = openForHistory();
		assertEquals("历史(已上传)", ((RadioButton) screen.findViewById(R.id.uploadvideo_history)).getText().toString());
		assertEquals("物理", ((RadioButton) screen.findViewById(R.id.uploadvideo_physics)).getText().toString());
		screen.findViewById(R.id.uploadvideo_del).performClick();
		assertEquals("删除视频成功", title(waitForDialogAfter(null)));
		assertEquals("", storedVideo());
	}

	@Test
	public void uploadWithoutAFileIsRefused() {
		logInAsTeacher();
		openForHistory().findViewById(R.id.uploadvideo_upload).performClick();
		assertEquals("请选择文件", title(waitForDialogAfter(null)));
	}
}
