// Stand-in for com.bytedance.sdk.djx.net.api.BaseRsp of the Pangle content SDK: the common fields of a
// content API reply (code 0 is success).
package com.bytedance.sdk.djx.net.api;

public class BaseRsp {
    public int code = -1;
    public String msg;
    public String requestId;

    public boolean isOk() {
        return code == 0;
    }
}
