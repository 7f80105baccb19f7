// Stand-in for the drama player pages of the Pangle short-drama SDK (not served by any registry): a plain
// fragment that shows the drama it was given and its episode. Episodes after the free count go through
// the config's unlock listener, as the SDK's unlock flow does (no ad is shown).
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXDramaFragment extends Fragment {
    private long dramaId;
    private int index = 1;
    private DJXDramaDetailConfig config;
    private TextView episodeView;

    void setup(long dramaId, DJXDramaDetailConfig config) {
        this.dramaId = dramaId;
        this.config = config;
    }

    void setIndex(int index) {
        this.index = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(dramaId > 0 ? "短剧 " + dramaId : "短剧");
        root.addView(title);
        if (dramaId > 0) {
            episodeView = new TextView(inflater.getContext());
            root.addView(episodeView);
            Button next = new Button(inflater.getContext());
            next.setText("下一集");
            next.setOnClickListener(v -> play(index + 1));
            root.addView(next);
            play(index);
        }
        return root;
    }

    private void play(int episode) {
        IDJXDramaUnlockListener listener = config != null ? config.unlockListener : null;
        if (config == null || episode <= config.freeSet || listener == null) {
            show(episode);
            return;
        }
        DJXDrama drama = new DJXDrama();
        drama.id = dramaId;
        drama.index = episode;
        listener.unlockFlowStart(drama, new IDJXDramaUnlockListener.UnlockCallback() {
            @Override
            public void onConfirm() {
                listener.unlockFlowEnd(drama, true);
                show(episode);
            }

            @Override
            public void onCancel() {
                listener.unlockFlowEnd(drama, false);
            }
        });
    }

    private void show(int episode) {
        index = episode;
        if (episodeView != null) {
            episodeView.setText("第 " + episode + " 集  " + DJXSdk.service().getGlobalSpeedPlay() + "x");
        }
    }
}
