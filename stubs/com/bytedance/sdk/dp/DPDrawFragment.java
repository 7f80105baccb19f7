// Stand-in for the video feed (draw) page of the Pangle video-feed SDK: a plain fragment showing the
// params it was given, with the close button unless hidden.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DPDrawFragment extends Fragment {
    private DPWidgetDrawParams params = new DPWidgetDrawParams();

    static DPDrawFragment newInstance(DPWidgetDrawParams params) {
        DPDrawFragment fragment = new DPDrawFragment();
        fragment.params = params;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText("视频流 (缩放模式 " + params.videoScaleMode + ")");
        root.addView(title);
        if (!params.hideClose) {
            Button close = new Button(inflater.getContext());
            close.setText("关闭");
            close.setOnClickListener(params.closeListener);
            root.addView(close);
        }
        return root;
    }
}
