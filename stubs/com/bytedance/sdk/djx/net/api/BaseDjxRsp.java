// Stand-in for com.bytedance.sdk.djx.net.api.BaseDjxRsp of the Pangle content SDK. The envelope it reads:
// {"code": 0, "msg": "...", "req_id": "...", "data": ...}; data is left to the subclasses' parsers.
package com.bytedance.sdk.djx.net.api;

import com.bytedance.sdk.djx.model.DJXError;

import org.json.JSONObject;

public class BaseDjxRsp<T> extends BaseRsp {
    public T data;

    public void parseComm(JSONObject json) {
        code = json.optInt("code", -1);
        msg = json.optString("msg", null);
        requestId = json.optString("req_id", null);
    }

    public DJXError toDJXError() {
        DJXError error = DJXError.build(code, msg == null || msg.isEmpty() ? ErrCode.msg(code) : msg);
        error.requestId = requestId;
        return error;
    }
}
