// Stand-in for com.bytedance.sdk.djx.IDJXWidget of the Pangle short-drama SDK: a widget holding its fragment.
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public final class IDJXWidget {
    private final Fragment fragment;

    public IDJXWidget(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
