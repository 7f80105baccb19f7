// Stand-in for com.bytedance.sdk.djx.IDJXService of the Pangle short-drama SDK. The stand-in carries no
// drama catalogue, so requestAllDrama answers an empty page with no more pages.
package com.bytedance.sdk.djx;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

import java.util.ArrayList;
import java.util.List;

public final class IDJXService {
    private float speed = 1f;

    public interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(DJXError error);
    }

    public void setGlobalSpeedPlay(float speed) {
        this.speed = speed;
    }

    public float getGlobalSpeedPlay() {
        return speed;
    }

    public void requestAllDrama(int page, int count, boolean order, IDJXCallback<List<DJXDrama>> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DJXOthers others = new DJXOthers();
            others.hasMore = false;
            callback.onSuccess(new ArrayList<>(), others);
        });
    }
}
