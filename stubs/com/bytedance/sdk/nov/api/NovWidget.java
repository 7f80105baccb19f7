// Stand-in for a widget of the Pangle novel SDK: holds its fragment.
package com.bytedance.sdk.nov.api;

import androidx.fragment.app.Fragment;

public final class NovWidget {
    private final Fragment fragment;

    public NovWidget(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
