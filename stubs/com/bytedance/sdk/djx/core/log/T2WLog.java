// Stand-in for com.bytedance.sdk.djx.core.log.T2WLog of the Pangle content SDK: logs the start and end of
// a request.
package com.bytedance.sdk.djx.core.log;

import android.util.Log;

import java.util.Map;

public class T2WLog {
    private final String name;

    public T2WLog(String name) {
        this.name = name;
    }

    public void sendReqBegin() {
        Log.d("T2WLog", name + " req begin");
    }

    public void sendReqEnd(boolean success, int code, String msg, Map<String, Object> extra) {
        Log.d("T2WLog", name + " req end success=" + success + " code=" + code + " msg=" + msg);
    }
}
