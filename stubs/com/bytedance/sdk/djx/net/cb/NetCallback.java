// Stand-in for com.bytedance.sdk.djx.net.cb.NetCallback of the Pangle content SDK: receives the outcome of
// a NetBuilder request on the main looper.
package com.bytedance.sdk.djx.net.cb;

import com.bytedance.sdk.djx.net.req.NetBuilder;
import com.bytedance.sdk.djx.net.req.NetResponse;

public abstract class NetCallback<T> {
    public abstract void onNetSuccess(NetBuilder<? extends NetBuilder<?>> net, NetResponse<T> rsp);

    public abstract void onNetError(NetBuilder<? extends NetBuilder<?>> net, int code, String msg, Throwable t);
}
