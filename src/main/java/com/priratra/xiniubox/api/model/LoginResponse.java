/*
 * Login result holding token, uid and riskStatus, which are read only through the getters.
 */
package com.priratra.xiniubox.api.model;

/**
 * 登录响应模型
 */
public class LoginResponse {
    
    private String token;    // 登录 Token
    
    private String uid;      // 用户 UID
    
    private int riskStatus;  // 风险状态
    
    // Getters
    public String getToken() { return token; }
    public String getUid() { return uid; }
    public int getRiskStatus() { return riskStatus; }
    
    @Override
    public String toString() {
        // A present token is printed as ***, so logging this object does not show it.
        return "LoginResponse{" +
                "token='" + (token != null ? "***" : "null") + '\'' +
                ", uid='" + uid + '\'' +
                ", riskStatus=" + riskStatus +
                '}';
    }
}
