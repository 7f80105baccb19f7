// Stand-in for com.bytedance.sdk.djx.net.api.IApiCallback of the Pangle content SDK.
package com.bytedance.sdk.djx.net.api;

import com.bytedance.sdk.djx.model.DJXError;

public interface IApiCallback<T> {
    void onApiSuccess(T data);

    void onApiFailure(DJXError error, T data);
}
