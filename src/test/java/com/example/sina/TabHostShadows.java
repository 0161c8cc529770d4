package com.example.sina;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the home page's tabs run on Robolectric as on a device: Robolectric's own TabHost and
 * TabActivity shadows only record tabs, and its ActivityThread can't launch a tab's activity. Here
 * the real TabHost runs, and a tab's activity is built by Robolectric as a child of its TabActivity,
 * whose finish finishes the TabActivity too.
 * Named in robolectric.properties.
 */
public class TabHostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildFinish {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** As on a device, a tab's activity that finishes finishes its TabActivity. */
	@Implements(Activity.class)
	public static class ChildFinish extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected void finish() {
			super.finish();
			if (activity.getParent() != null) {
				activity.getParent().finishFromChild(activity);
			}
		}
	}

	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		@RealObject
		private LocalActivityManager manager;
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity parent = ReflectionHelpers.getField(manager, "mParent");
			Activity child = started.get(id);
			if (child == null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
				((ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
				child = controller.start().postCreate(null).resume().get();
				started.put(id, child);
			}
			current = child;
			return child.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
