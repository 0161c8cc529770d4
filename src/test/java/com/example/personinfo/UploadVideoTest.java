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
import org.robolectric.shadows.ShadowDialog;

public class UploadVideoTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String storedVideo() throws Exception {
		return new JSONObject(SocketHttpRequester.postString(constants.IP + "/teacherdata/getData",
				Collections.singletonMap("user", TEACHER))).getString("video");
	}

	private static String label(uploadVideoActivity screen, int subject) {
		return ((RadioButton) screen.findViewById(subject)).getText().toString();
	}

	/**
	 * Takes the latest dialog before the click, so waitForDialogAfter returns only a dialog that
	 * this click opened.
	 */
	private static Dialog clickForDialog(uploadVideoActivity screen, int button) {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(button).performClick();
		return waitForDialogAfter(before);
	}

	/**
	 * The subject is selected first, then the chooser started for a result is answered with -1
	 * (Activity.RESULT_OK) and the file's URI. The name label must show the file before upload is
	 * clicked.
	 */
	private static String upload(uploadVideoActivity screen, File file, int subject) {
		screen.findViewById(subject).performClick();
		screen.findViewById(R.id.uploadvideo_choosefile).performClick();
		IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(chooser.intent, -1, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.uploadvideo_filename)).getText().toString());
		Dialog ask = clickForDialog(screen, R.id.uploadvideo_upload);
		click(ask, R.id.confirm_button);
		// Passing the confirmation dialog makes the wait skip it and return the result dialog.
		return title(waitForDialogAfter(ask));
	}

	@Test
	public void uploadTwoDeleteTheLaterUploadAgainAndReopen() throws Exception {
		// Uploaded objects land under the temporary folder, and 2048 zero bytes make the file
		// non-empty.
		System.setProperty("scs.root", folder.getRoot().getPath());
		File lesson = folder.newFile("lesson.mp4");
		Files.write(lesson.toPath(), new byte[2048]);
		// The stored name is the phone, an underscore and the subject label, e.g.
		// "13800000001_历史.mp4".
		String history = TEACHER + "_历史.mp4";
		logInAsTeacher();
		assertEquals("上传视频成功", upload(Robolectric.buildActivity(uploadVideoActivity.class).setup().get(), lesson,
				R.id.uploadvideo_history));
		assertTrue(new File(folder.getRoot(), "myeteacher/" + history).exists());

		uploadVideoActivity screen = Robolectric.buildActivity(uploadVideoActivity.class).setup().get();
		assertEquals("历史(已上传)", label(screen, R.id.uploadvideo_history));
		assertEquals("上传视频成功", upload(screen, lesson, R.id.uploadvideo_physics));
		assertEquals(history + "&" + TEACHER + "_物理.mp4", storedVideo());
		// Delete removes only the later upload, physics, and leaves the first entry in the list.
		assertEquals("删除视频成功", title(clickForDialog(screen, R.id.uploadvideo_del)));
		assertEquals(history, storedVideo());
		assertEquals("上传视频成功", upload(screen, lesson, R.id.uploadvideo_chemistry));
		assertEquals(history + "&" + TEACHER + "_化学.mp4", storedVideo());

		// After a new login, a fresh screen marks only the subjects still on the server, so
		// physics is unmarked.
		logInAsTeacher();
		screen = Robolectric.buildActivity(uploadVideoActivity.class).setup().get();
		assertEquals("历史(已上传)", label(screen, R.id.uploadvideo_history));
		assertEquals("化学(已上传)", label(screen, R.id.uploadvideo_chemistry));
		assertEquals("物理", label(screen, R.id.uploadvideo_physics));
	}

	@Test
	public void aFailedUploadIsLeftOutOfTheNextList() throws Exception {
		File lesson = folder.newFile("lesson.mp4");
		System.setProperty("scs.root", new File(lesson, "scs").getPath());
		logInAsTeacher();
		uploadVideoActivity screen = Robolectric.buildActivity(uploadVideoActivity.class).setup().get();
		assertEquals("上传视频失败", upload(screen, lesson, R.id.uploadvideo_physics));
		System.setProperty("scs.root", folder.getRoot().getPath());
		assertEquals("上传视频成功", upload(screen, lesson, R.id.uploadvideo_chemistry));
		assertEquals(TEACHER + "_化学.mp4", storedVideo());
	}

	@Test
	public void uploadWithoutAFileIsRefused() {
		// When no file has been chosen, upload is refused before anything is sent.
		logInAsTeacher();
		assertEquals("请选择文件", title(clickForDialog(Robolectric.buildActivity(uploadVideoActivity.class).setup().get(),
				R.id.uploadvideo_upload)));
	}
}
