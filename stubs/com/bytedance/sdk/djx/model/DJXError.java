// Stand-in for com.bytedance.sdk.djx.model.DJXError of the Pangle content SDK: an error code, its message
// and the request id of the call that failed.
package com.bytedance.sdk.djx.model;

public class DJXError {
    public int code;
    public String msg;
    public String requestId;

    public static DJXError build(int code, String msg) {
        DJXError error = new DJXError();
        error.code = code;
        error.msg = msg;
        return error;
    }
}
