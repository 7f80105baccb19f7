// Stand-in for com.bytedance.sdk.djx.net.api.ErrCode of the Pangle content SDK: messages for error codes.
package com.bytedance.sdk.djx.net.api;

public final class ErrCode {
    private ErrCode() {
    }

    public static String msg(int code) {
        switch (code) {
            case -1:
                return "网络错误";
            case -2:
                return "请求失败";
            case -3:
                return "数据解析失败";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
