package com.lanrerio.android.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Undoes the host's TabActivity substitute. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
