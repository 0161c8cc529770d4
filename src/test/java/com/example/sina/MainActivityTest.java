package com.example.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The cloud storage check screen: buckets, a presigned URL, then the chosen file's upload. */
public class MainActivityTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsBucketsThenUploadsTheChosenFile() throws Exception {
		System.setProperty("scs.root", folder.getRoot().getPath());
		// This folder is what listBuckets reports as the myeteacher bucket.
		folder.newFolder("myeteacher");
		File chosen = folder.newFile("notes.txt");
		Files.write(chosen.toPath(), "abc".getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The activity's prints go to this buffer; the finally block restores stdout even if the
		// wait times out.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitUntil(() -> printed.toString().contains("====getAllBuckets===="));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("Bucket[name=myeteacher"));
		// The presigned URL for key a.mp4 in bucket eteacher carries, as KID, the access key the
		// app gave the client.
		assertTrue(printed.toString("UTF-8").contains("/eteacher/a.mp4?KID=YOUR_ACCESS_KEY&Expires="));

		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(chooser.intent, -1, new Intent().setData(Uri.fromFile(chosen)));
		// Answering the chooser starts SCSResultActivity with an intent, which is then used to
		// build that screen.
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(SCSResultActivity.class.getName(), result.getComponent().getClassName());
		SCSResultActivity upload = Robolectric.buildActivity(SCSResultActivity.class, result).setup().get();
		EditText shown = (EditText) upload.findViewById(R.id.result_edittext);
		waitUntil(() -> shown.getText().length() > 0);
		// ETag: the MD5 of "abc"
		assertEquals("上传成功\nPutObjectResult[ETag=900150983cd24fb0d6963f7d28e17f72]", shown.getText().toString());
		// The upload goes to bucket eteacher under the chosen file's own name.
		assertTrue(new File(folder.getRoot(), "eteacher/notes.txt").exists());
	}
}
