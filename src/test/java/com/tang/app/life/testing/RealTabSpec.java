package com.tang.app.life.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake ShadowTabSpec so that tab indicators reach the TabWidget. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
