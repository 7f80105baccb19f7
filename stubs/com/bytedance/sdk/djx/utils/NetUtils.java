// Stand-in for com.bytedance.sdk.djx.utils.NetUtils of the Pangle content SDK: copies the request id of a
// reply's headers into an error.
package com.bytedance.sdk.djx.utils;

import com.bytedance.sdk.djx.model.DJXError;

import java.util.Map;

public final class NetUtils {
    private NetUtils() {
    }

    public static void injectReqId(DJXError error, Map<String, String> headers) {
        if (error == null || headers == null) {
            return;
        }
        String id = headers.get("x-tt-logid");
        if (id != null && !id.isEmpty()) {
            error.requestId = id;
        }
    }
}
