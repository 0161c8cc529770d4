/*
 * Finds the activity the launcher would open through the package manager and builds it with that
 * intent. It then walks the window's view tree depth-first, printing each visible TextView,
 * including its subclasses such as buttons and edit fields, with its text and any hint.
 */
package com.example.sina;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: with the backend stand-in up, starts the activity that the
 * manifest's MAIN/LAUNCHER filter names and prints what its screen shows. Run it with
 * mvn test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LaunchExample extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; if the manifest declares no launcher activity, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// Naming the class makes the intent explicit, matching the activity being built.
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
				launch).setup().get();
		System.out.println("Started " + launcher.activityInfo.name + " (backend " + server.baseUrl() + "); it shows:");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Visibility is checked per view only, so the children of a hidden group are still visited
		// and printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
