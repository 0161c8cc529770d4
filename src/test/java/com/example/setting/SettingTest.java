package com.example.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.example.constants.constants;
import com.example.sina.AppTest;
import com.example.sina.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Send feedback; check for a new version. */
public class SettingTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() {
		callbackActivity callback = Robolectric.buildActivity(callbackActivity.class).setup().get();
		callback.findViewById(R.id.callback_upload).performClick();
		Dialog empty = waitForDialogAfter(null);
		assertEquals("请填写反馈", title(empty));
		type(callback, R.id.callback_edit, "希望增加更多科目");
		callback.findViewById(R.id.callback_upload).performClick();
		// Passing the first dialog keeps the wait from returning it again.
		assertEquals("发送成功", title(waitForDialogAfter(empty)));
		assertEquals(Collections.singletonList("希望增加更多科目"), server.feedback());
	}

	@Test
	public void sameVersionIsUpToDateAndANewerOneOffersTheDownload() throws Exception {
		settingActivity setting = Robolectric.buildActivity(settingActivity.class).setup().get();
		setting.findViewById(R.id.setting_update).performClick();
		Dialog latest = waitForDialogAfter(null);
		assertEquals("当前已经是最新版本", title(latest));

		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		Path newer = folder.newFile("seed.json").toPath();
		// Only the first "version": 1.0, with any spacing after the colon, becomes 1.1; the rest
		// of the seed stays as it is.
		Files.write(newer, seed.replaceFirst("\"version\":\\s*1\\.0", "\"version\": 1.1").getBytes(StandardCharsets.UTF_8));
		StubServer next = StubServer.start(0, newer);
		constants.IP = next.baseUrl();
		try {
			setting.findViewById(R.id.setting_update).performClick();
			Dialog offer = waitForDialogAfter(latest);
			assertEquals("有新的版本可以下载", title(offer));
			// Here the offer's cancel_button is the one that starts the ACTION_VIEW download.
			click(offer, R.id.cancel_button);
			Intent download = shadowOf(setting).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			// The expected link is fixed and doesn't follow next.baseUrl().
			assertEquals("http://127.0.0.1:8080/download/app.apk", download.getDataString());
		} finally {
			next.stop();
		}
	}
}
