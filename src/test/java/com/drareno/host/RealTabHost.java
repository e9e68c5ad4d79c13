package com.drareno.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric as host: lets TabHost run its own code instead of Robolectric's stand-in. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
