/*
 * Shadow of Activity whose methods read the real framework state: the parent from the mParent
 * field, and focus from the window. finish goes through the parent when there is one.
 */
package com.lanrerio.android.host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's Activity substitute forgets the parent that LocalActivityManager gives and never tells
 * it of a child's finish, and its focus is not the window's; this keeps them as the framework does.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		// Read by reflection from the real activity's field, where LocalActivityManager left it.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected View getCurrentFocus() {
		return realActivity.getWindow().getCurrentFocus();
	}

	@Implementation
	protected void finish() {
		if (getParent() != null) {
			// A child in a tab group is finished by its parent, so the group learns of it; a
			// top-level activity falls back to the shadow's own finish.
			getParent().finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}
