package com.example.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;

import com.example.sina.R;

import java.util.Random;

/**
 * Helpers every screen uses: the title bar, the dialogs, the SMS code, pictures and the subject
 * code.
 */
public class Tools {
	// Order of the subject codes: index = grade * 9 + subject, as addListener numbers its boxes.
	private static final String[] GRADES = { "高一", "高二", "高三" };
	private static final String[] SUBJECTS = { "数学", "英语", "物理", "语文", "化学", "生物", "地理", "政治", "历史" };

	public static void removeTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void createFailSweetDialog(Context context, String title, String text) {
		new SweetAlertDialog(context, 1).setTitleText(title).setContentText(text).show();
	}

	public static void createNetFailSweetDialog(Context context) {
		createFailSweetDialog(context, "网络错误", context.getString(R.string.checknet));
	}

	public static void createSuccessSweetDialog(Context context, String title) {
		new SweetAlertDialog(context, 2).setTitleText(title).show();
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** A six-digit code for the SMS. */
	public static String getAuthCode() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	public static Bitmap getBitmap(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	/** "@&J" (characters 64 + index, joined by "&") gives "高一数学,高二英语". */
	public static String changeStrToSubject(String code) {
		StringBuilder subjects = new StringBuilder();
		for (String part : code.split("&")) {
			int i = part.isEmpty() ? -1 : part.charAt(0) - 64;
			if (i >= 0 && i < GRADES.length * SUBJECTS.length) {
				if (subjects.length() > 0) {
					subjects.append(",");
				}
				subjects.append(GRADES[i / 9]).append(SUBJECTS[i % 9]);
			}
		}
		return subjects.toString();
	}
}
