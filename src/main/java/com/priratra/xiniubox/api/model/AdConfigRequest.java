/*
 * Request body that carries only the channel number, set once in the constructor.
 */
package com.priratra.xiniubox.api.model;

/**
 * 广告配置请求参数模型
 */
public class AdConfigRequest {
    
    private int channel; // 渠道号
    
    public AdConfigRequest(int channel) {
        this.channel = channel;
    }
}
