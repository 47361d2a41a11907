package com.lanrerio.android.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Undoes the host's TabSpec substitute. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
