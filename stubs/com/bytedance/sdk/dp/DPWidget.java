// Stand-in for a widget of the Pangle video-feed SDK: holds its fragment.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public class DPWidget {
    private final Fragment fragment;

    public DPWidget(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
