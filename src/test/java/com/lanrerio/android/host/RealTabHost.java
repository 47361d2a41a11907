package com.lanrerio.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Undoes the host's TabHost substitute, so the real TabHost starts the tabs' activities. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
