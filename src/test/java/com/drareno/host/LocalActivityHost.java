/*
 * Runs LocalActivityManager's tab switching under Robolectric. startActivity builds each child
 * once per id, keeps it in the map and makes it current. dispatchResume and dispatchPause record
 * whether the host is resumed. The current child and the resumed flag are shared by all of these,
 * so only the current child is ever resumed: a switch while paused just changes which child a
 * later dispatchResume resumes.
 */
package com.drareno.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric as host: its ActivityThread can't launch embedded activities, so the tab activities
 * of a LocalActivityManager are built here, with the group's activity as their parent, as the
 * system would.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityHost {
	@RealObject
	LocalActivityManager real;
	private final Map<String, ActivityController<Activity>> children = new HashMap<>();
	private ActivityController<Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<Activity> child = children.get(id);
		if (child == null) {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			child = Robolectric.buildActivity(type, intent);
			// The manager's mParent is the activity that owns the tabs. It is copied into both the
			// framework field and the shadow, so the child's getParent() returns that activity.
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
			Shadows.shadowOf(child.get()).setParent(parent);
			// Only created and started here. Resume is left to the switch below, so it follows the
			// host's resumed state.
			child.create().start().postCreate(null);
			children.put(id, child);
		}
		if (current != child) {
			if (resumed && current != null) {
				current.pause();
			}
			current = child;
			if (resumed) {
				current.resume();
			}
		}
		return current.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		if (!resumed && current != null) {
			current.resume();
		}
		resumed = true;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && current != null) {
			current.pause();
		}
		resumed = false;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}
}
