package com.drareno.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Robolectric as host: lets TabHost.TabSpec run its own code instead of Robolectric's stand-in. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
