// Stand-in for com.bytedance.sdk.djx.net.req.NetResponse of the Pangle content SDK: the HTTP status and
// the body of a reply.
package com.bytedance.sdk.djx.net.req;

public class NetResponse<T> {
    public final int code;
    public final T data;

    public NetResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
