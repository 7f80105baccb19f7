/*
 * Request body for login carrying a box ID, a channel number and an ad ID. Both constructors read
 * the channel from the channel string resource through the application context, falling back to
 * 890. The one-argument constructor also parses boxId as an integer and uses the result as adId.
 */
package com.priratra.xiniubox.api.model;

import android.content.Context;

import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.R;

/**
 * 登录请求参数模型
 */
public class LoginRequest {
    
    private String boxId;  // 设备ID
    
    private int channel;   // 应用渠道
    
    private int adId;      // 广告ID
    
    public LoginRequest() {
        this.adId = 0;  // 默认广告ID
        this.channel = getChannelFromStrings(); // 从strings.xml读取渠道号
    }
    
    public LoginRequest(String boxId) {
        this.boxId = boxId;
        this.adId = 0;  // 默认广告ID
        this.channel = getChannelFromStrings(); // 从strings.xml读取渠道号
        
        // 尝试将boxId转换为整型作为adId，如果失败则保持为0
        try {
            // Example: "12345" gives adId 12345; "abc", null or a number beyond int range throws
            // NumberFormatException and adId stays 0.
            this.adId = Integer.parseInt(boxId);
        } catch (NumberFormatException e) {
            // 如果boxId不是数字，保持adId为0
            this.adId = 0;
        }
    }
    
    /**
     * 从strings.xml读取渠道号
     */
    private static int getChannelFromStrings() {
        try {
            // If no application context is available yet, the resource is not read and 890 is
            // returned.
            Context context = MyApplication.getContext();
            if (context != null) {
                String channelStr = context.getResources().getString(R.string.channel);
                // A resource value that is not a plain integer throws here, and the catch turns
                // that into the 890 fallback.
                return Integer.parseInt(channelStr);
            }
        } catch (Exception e) {
            // 如果读取失败，使用默认值
        }
        return 890; // 默认渠道号
    }
    
    // Getters and Setters
    public String getBoxId() {
        return boxId;
    }
    
    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }
    
    public int getChannel() {
        return channel;
    }
    
    public void setChannel(int channel) {
        this.channel = channel;
    }
    
    public int getAdId() {
        return adId;
    }
    
    public void setAdId(int adId) {
        this.adId = adId;
    }
    
    @Override
    public String toString() {
        return "LoginRequest{" +
                "boxId='" + boxId + '\'' +
                ", channel=" + channel +
                ", adId=" + adId +
                '}';
    }
}
