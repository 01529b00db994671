package com.tang.app.life.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake ShadowTabHost so that the real TabHost adds and draws its tabs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
