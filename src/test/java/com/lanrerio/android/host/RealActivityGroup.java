package com.lanrerio.android.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** The tab groups keep the real parent and the real current activity. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
}
