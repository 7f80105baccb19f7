/*
 * Request body pairing an app package name with a channel number; both are set in the constructor
 * and can be replaced through setters.
 */
package com.priratra.xiniubox.api.model;

/**
 * 系统信息请求参数模型
 */
public class SystemInfoRequest {
    
    private String appPackageName; // 应用包名
    
    private int channel; // 渠道号
    
    /**
     * Takes both values as given, with no null or range check, and toString prints them unchanged.
     */
    public SystemInfoRequest(String appPackageName, int channel) {
        this.appPackageName = appPackageName;
        this.channel = channel;
    }
    
    // Getters
    public String getAppPackageName() { return appPackageName; }
    public int getChannel() { return channel; }
    
    // Setters
    public void setAppPackageName(String appPackageName) { this.appPackageName = appPackageName; }
    public void setChannel(int channel) { this.channel = channel; }
    
    @Override
    public String toString() {
        return "SystemInfoRequest{" +
                "appPackageName='" + appPackageName + '\'' +
                ", channel=" + channel +
                '}';
    }
}
