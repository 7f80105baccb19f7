/*
 * Response envelope holding a status code, a message, an AdConfigData payload and a timestamp. The
 * fields are read only through the getters.
 */
package com.priratra.xiniubox.api.model;

/**
 * 广告配置响应模型
 */
public class AdConfigResponse {
    
    private int code;
    private String message;
    private AdConfigData data;
    private long timestamp;
    
    // Getters
    public int getCode() { return code; }
    public String getMessage() { return message; }
    public AdConfigData getData() { return data; }
    public long getTimestamp() { return timestamp; }
    
    /**
     * 判断请求是否成功
     */
    public boolean isSuccess() {
        // Only code 200 counts as success. The message and data are not checked.
        return code == 200;
    }
    
    @Override
    public String toString() {
        return "AdConfigResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", timestamp=" + timestamp +
                '}';
    }
}
