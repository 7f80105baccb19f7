// Stand-in for the drama pages of the Pangle short-drama SDK (not served by any registry): plain fragments.
// The home lists the service's dramas (every page of requestAllDrama); a tap opens that drama's detail at
// episode 1 with the home's config. The detail shows the drama it was given and its episode; episodes
// after the free count go through the config's unlock listener, as the SDK's unlock flow does (no ad is
// shown).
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
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.List;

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
        } else {
            list(root, 1);
        }
        return root;
    }

    private void list(LinearLayout root, int page) {
        DJXSdk.service().requestAllDrama(page, 20, false, new IDJXService.IDJXCallback<List<DJXDrama>>() {
            @Override
            public void onSuccess(List<DJXDrama> dramas, DJXOthers others) {
                for (DJXDrama drama : dramas) {
                    Button item = new Button(root.getContext());
                    item.setText(drama.title);
                    item.setOnClickListener(v -> {
                        DJXWidgetDramaDetailParams params = DJXWidgetDramaDetailParams.obtain(drama.id, 1, config);
                        getParentFragmentManager().beginTransaction()
                                .replace(getId(), DJXSdk.factory().createDramaDetail(params).getFragment()).commit();
                    });
                    root.addView(item);
                }
                if (others.hasMore) {
                    list(root, page + 1);
                }
            }

            @Override
            public void onError(DJXError error) {
                TextView message = new TextView(root.getContext());
                message.setText(error.msg);
                root.addView(message);
            }
        });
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
