package com.priratra.xiniubox.api.model;

/**
 * 通用响应模型（data 为字符串）
 */
public class CommonResponse {
    
    private int code;     // 业务状态码（200 表示成功）
    
    private String data;  // 返回数据
    
    // Getters
    public int getCode() { return code; }
    /**
     * data is kept as a raw string and not parsed here.
     */
    public String getData() { return data; }
}
