// Stand-in for com.bytedance.sdk.djx.IDJXService of the Pangle short-drama SDK. requestAllDrama asks the
// content API's drama list (GET /api/drama/list, by page and count) through NetBuilder and answers its
// dramas and "more" flag, or the error, on the main looper.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.net.api.BaseDjxRsp;
import com.bytedance.sdk.djx.net.cb.NetCallback;
import com.bytedance.sdk.djx.net.req.NetBuilder;
import com.bytedance.sdk.djx.net.req.NetResponse;
import com.bytedance.sdk.djx.proguard2.callback.StoryFeedClient;
import com.bytedance.sdk.djx.utils.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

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
        NetBuilder.get(StoryFeedClient.API_HOST + "/api/drama/list").param("page", page).param("count", count)
                .go(new NetCallback<String>() {
                    @Override
                    public void onNetSuccess(NetBuilder<? extends NetBuilder<?>> net, NetResponse<String> rsp) {
                        JSONObject json = JSON.build(rsp.data);
                        BaseDjxRsp<Object> base = new BaseDjxRsp<>();
                        if (json == null) {
                            base.code = -3;
                        } else {
                            base.parseComm(json);
                        }
                        if (!base.isOk()) {
                            callback.onError(base.toDJXError());
                            return;
                        }
                        JSONArray array = json.optJSONArray("data");
                        List<DJXDrama> dramas = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            DJXDrama drama = new DJXDrama();
                            drama.id = item.optLong("id");
                            drama.title = item.optString("title");
                            drama.levelLabel = item.optInt("levelLabel");
                            drama.createTime = item.optLong("createTime");
                            dramas.add(drama);
                        }
                        DJXOthers others = new DJXOthers();
                        others.hasMore = json.optBoolean("has_more");
                        callback.onSuccess(dramas, others);
                    }

                    @Override
                    public void onNetError(NetBuilder<? extends NetBuilder<?>> net, int code, String msg, Throwable t) {
                        callback.onError(DJXError.build(code, msg));
                    }
                });
    }
}
