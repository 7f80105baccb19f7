/*
 * Handles device login and the app-session calls that follow it. loginWithDeviceIdAndAdId posts
 * the device id and ad id and stores the returned token in TokenManager. Only then does it start
 * the ad-config fetch and the open-app call, both of which read that stored token. The open-app
 * request is sent at most once while the class stays loaded, guarded by a static flag, and the
 * record id it returns is saved under "open_app_id" in the "app_info" preferences. callCloseApp
 * later posts that id with the token, so it does nothing until an id has been stored.
 */
package com.priratra.xiniubox.api.service;

import android.content.Context;
import android.util.Log;

import com.priratra.xiniubox.AdConfig;
import com.priratra.xiniubox.api.manager.TokenManager;
import com.priratra.xiniubox.api.model.AdConfigResponse;
import com.priratra.xiniubox.api.model.CommonResponse;
import com.priratra.xiniubox.api.model.LoginRequest;
import com.priratra.xiniubox.api.model.LoginResponse;
import com.priratra.xiniubox.api.util.HttpUtil;

public class UserService {
    private static final String TAG = "UserService";
    private static final String API_LOGIN = "https://api.novel-service.example/api/novel/user/login";
    private static final String API_OPEN_APP = "https://api.novel-service.example/api/novel/system/openApp";
    private static final String API_CLOSE_APP = "https://api.novel-service.example/api/novel/system/closeApp";
    /**
     * Holds the token written after login. fetchAdConfig, callOpenAppAfterLogin and callCloseApp
     * read it back from here rather than from the login response.
     */
    private TokenManager tokenManager;
    /**
     * Used only to open the "app_info" SharedPreferences that carry the open-app id to
     * callCloseApp.
     */
    private Context context;
    
    public UserService(Context context) {
        this.context = context;
        this.tokenManager = TokenManager.getInstance(context);
    }
    
    /**
     * onSuccess gets the parsed login response after the token is saved and both follow-up calls
     * have been started. onError gets a message for build, network, HTTP or parse failures of the
     * login request only.
     */
    public interface LoginCallback {
        void onSuccess(LoginResponse response);
        void onError(String error);
    }
    
    /**
     * 使用设备 ID 和广告 ID 登录
     * @param deviceId 设备 ID
     * @param adId 广告 ID
     * @param callback 登录回调
     */
    public void loginWithDeviceIdAndAdId(String deviceId, int adId, LoginCallback callback) {
        // callback may be null. Every branch checks it before use, so login can be run for its
        // side effects alone.
        try {
            Log.d(TAG, "使用设备 ID 和广告 ID 登录 - deviceId: " + deviceId + ", adId: " + adId);
            
            // 创建登录请求
            LoginRequest request = new LoginRequest(deviceId);
            request.setAdId(adId);
            
            String json = HttpUtil.toJson(request);
            Log.d(TAG, "登录请求 JSON: " + json);
            
            HttpUtil.postJson(API_LOGIN, json, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        Log.i(TAG, "=== 登录接口响应 ===");
                        Log.i(TAG, "原始响应：" + responseBody);
                        // If fromJson yields null, the toString call below throws and the catch
                        // reports a parse error, so no token is saved for an unusable response.
                        LoginResponse loginResponse = HttpUtil.fromJson(responseBody, LoginResponse.class);
                        Log.d(TAG, "登录响应：" + loginResponse.toString());
                        
                        // 自动保存 token 到 TokenManager
                        tokenManager.saveToken(loginResponse);
                        // Saving must come before the two calls below, because both read the token
                        // from tokenManager and skip their requests when none is found.
                        Log.d(TAG, "Token 已自动保存到 TokenManager");
                        
                        // 记录风险状态
                        Log.d(TAG, "风险状态：" + loginResponse.getRiskStatus());
                        
                        // 登录成功后调用广告配置接口
                        fetchAdConfig();
                        
                        // 登录成功后调用打开 APP 接口
                        callOpenAppAfterLogin();
                        
                        // 如果有回调，也传递给回调
                        if (callback != null) {
                            // The follow-up requests have only been started at this point; their
                            // outcomes are logged and are never reported to this callback.
                            callback.onSuccess(loginResponse);
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, saving the token, starting the follow-up
                        // calls or the caller's onSuccess ends here as onError.
                        Log.e(TAG, "解析登录响应失败：" + e.getMessage(), e);
                        if (callback != null) {
                            callback.onError("解析响应失败：" + e.getMessage());
                        }
                    }
                }
                
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "登录请求失败：" + e.getMessage(), e);
                    if (callback != null) {
                        callback.onError("网络请求失败：" + e.getMessage());
                    }
                }
                
                @Override
                public void onError(int code, String errorBody) {
                    Log.e(TAG, "登录失败，错误码：" + code + ", 错误信息：" + errorBody);
                    if (callback != null) {
                        // For example, code 500 with body "err" gives "登录失败 [500]: err".
                        callback.onError("登录失败 [" + code + "]: " + errorBody);
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures before the request is sent, such as serializing the LoginRequest.
            Log.e(TAG, "构造登录请求失败：" + e.getMessage(), e);
            if (callback != null) {
                callback.onError("构造请求失败：" + e.getMessage());
            }
        }
    }
    
    /**
     * 获取广告配置（登录后调用）
     */
    private void fetchAdConfig() {
        try {
            // A fresh AdvertisementService is built for each fetch and given the current token.
            // Only success with data updates AdConfig; errors and missing data are just logged.
            AdvertisementService adService = new AdvertisementService();
            String token = tokenManager.getToken();
            // Unlike AdvertisementService, which reports a missing token as an error, this check
            // skips the fetch with a warning.
            if (token != null && !token.isEmpty()) {
                adService.setAuthToken(token);
                adService.getAdConfig(new AdvertisementService.AdConfigCallback() {
                    @Override
                    public void onSuccess(AdConfigResponse adConfigResponse) {
                        Log.i(TAG, "广告配置获取成功" + adConfigResponse);
                        // When data is null, AdConfig.updateFromServer is not called, so AdConfig
                        // is left as it was.
                        if (adConfigResponse != null && adConfigResponse.getData() != null) {
                            Log.i(TAG, "广告配置已更新 - 配置名称: " + adConfigResponse.getData().getConfigName());
                            Log.i(TAG, "广告数量: " + adConfigResponse.getData().getNumberOfAds());
                            Log.i(TAG, "状态类型: " + adConfigResponse.getData().getStatusType());
                            Log.i(TAG, "背景图片URL: " + adConfigResponse.getData().getImageOfAds());
                            
                            // 保存广告配置到本地
                            AdConfig.updateFromServer(adConfigResponse.getData());
                            Log.i(TAG, "广告配置已保存到本地，可通过AdConfig.getServerImageOfAds()获取背景图片");
                        } else {
                            Log.w(TAG, "广告配置响应数据为空");
                        }
                    }
                    
                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "获取广告配置失败: " + error);
                    }
                });
            } else {
                Log.w(TAG, "没有有效的token，跳过广告配置获取");
            }
        } catch (Exception e) {
            Log.e(TAG, "调用广告配置失败：" + e.getMessage(), e);
        }
    }
    
    // 静态变量：标记打开 APP 接口是否已调用过（确保全局只调用一次）
    private static boolean hasCalledOpenApp = false;

    /**
     * 登录成功后调用打开APP接口
     * 使用 Token 验证方式，请求体为空对象
     * 返回的 ID（recordsId）会被保存，用于后续关闭APP接口
     * 确保全局只调用一次
     */
    private void callOpenAppAfterLogin() {
        try {
            // 获取 Token（只使用 Token，不使用 deviceId）
            String token = tokenManager.getToken();
            // The token is checked before the flag, so a call made without a token does not use up
            // the one-time open-app request.
            if (token == null || token.isEmpty()) {
                Log.w(TAG, "Token 为空，跳过打开APP 接口调用");
                return;
            }

            // 检查是否已经调用过（使用同步块确保线程安全）
            synchronized (UserService.class) {
                // Checking and setting the flag inside one block on the class lock means two
                // concurrent logins cannot both get past this point.
                if (hasCalledOpenApp) {
                    Log.d(TAG, "打开 APP 接口已调用过，不再重复调用");
                    return;
                }
                // The flag is set before the request is sent and is not cleared on failure. A
                // failed or rejected open-app request is therefore not retried by later logins in
                // the same process.
                hasCalledOpenApp = true;
            }

            Log.d(TAG, "=== 开始调用打开APP 接口 ===");
            Log.d(TAG, "请求 URL: " + API_OPEN_APP);
            Log.d(TAG, "请求体：{}");
            Log.d(TAG, "Token: ***");
            
            // 使用 Token 验证方式，请求体为空对象
            String jsonBody = "{}";
            
            HttpUtil.postJsonWithToken(API_OPEN_APP, jsonBody, token, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        Log.d(TAG, "打开APP 接口响应：" + responseBody);
                        
                        // Only business code 200 counts as success, and only then is the returned
                        // data treated as the record id.
                        CommonResponse response = HttpUtil.fromJson(responseBody, CommonResponse.class);
                        
                        // 检查业务状态码（200 表示成功）
                        if (response != null && response.getCode() == 200) {
                            Log.d(TAG, "打开APP 接口调用成功，返回的 ID: " + response.getData());
                            
                            // 保存 data 到 SharedPreferences，用于后续关闭APP接口
                            String recordsId = response.getData();
                            // Only a non-empty id is stored, replacing any earlier id under the
                            // same key. apply() updates the in-memory preferences at once and
                            // writes to disk in the background.
                            if (recordsId != null && !recordsId.isEmpty()) {
                                android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    "app_info", android.content.Context.MODE_PRIVATE);
                                sharedPreferences.edit()
                                    .putString("open_app_id", recordsId)
                                    .apply();
                                Log.d(TAG, "打开APP 的 ID 已保存到 SharedPreferences: " + recordsId);
                            }
                        } else {
                            // A null parse result is logged as "null" in place of a code.
                            Log.w(TAG, "打开APP 接口返回非成功状态：" + (response != null ? response.getCode() : "null"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析打开APP 响应失败：" + e.getMessage(), e);
                    }
                }
                
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "打开APP 接口请求失败：" + e.getMessage(), e);
                }
                
                @Override
                public void onError(int code, String errorBody) {
                    Log.e(TAG, "打开APP 接口响应错误，错误码：" + code + ", 错误信息：" + errorBody);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "调用打开APP 接口异常：" + e.getMessage(), e);
        }
    }
    
    /**
     * 调用关闭APP接口
     * 使用 Token 验证方式，在请求体中提交 recordsId（从 SharedPreferences 获取）
     */
    public void callCloseApp() {
        try {
            // 从 SharedPreferences 获取之前保存的 recordsId
            android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(
                "app_info", android.content.Context.MODE_PRIVATE);
            // The empty default means no open-app id has been saved. Preferences persist on disk,
            // so an id stored during an earlier run is also found here.
            String recordsId = sharedPreferences.getString("open_app_id", "");
            
            if (recordsId == null || recordsId.isEmpty()) {
                Log.w(TAG, "recordsId 为空，跳过关闭 APP 接口调用");
                return;
            }

            // 获取 Token
            String token = tokenManager.getToken();
            // Both the record id and the token must be present; either missing skips the request
            // with only a warning.
            if (token == null || token.isEmpty()) {
                Log.w(TAG, "Token 为空，跳过关闭 APP 接口调用");
                return;
            }

            Log.d(TAG, "=== 开始调用关闭 APP 接口 ===");
            Log.d(TAG, "请求 URL: " + API_CLOSE_APP);
            
            // 构造请求体 JSON：{"recordsId":""}
            String jsonBody = "{\"recordsId\":\"" + recordsId + "\"}";
            // The id is inserted into the body as-is, so recordsId abc gives {"recordsId":"abc"}.
            Log.d(TAG, "请求体：" + jsonBody);
            Log.d(TAG, "Token: ***");
            
            // Outcomes are only logged; callCloseApp is void and reports nothing back to its
            // caller.
            HttpUtil.postJsonWithToken(API_CLOSE_APP, jsonBody, token, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        Log.d(TAG, "关闭 APP 接口响应：" + responseBody);
                        
                        CommonResponse response = HttpUtil.fromJson(responseBody, CommonResponse.class);
                        
                        // 检查业务状态码（200 表示成功）
                        if (response != null && response.getCode() == 200) {
                            // Success is judged by business code 200, in the same way as the
                            // open-app response.
                            Log.d(TAG, "关闭 APP 接口调用成功");
                        } else {
                            Log.w(TAG, "关闭 APP 接口返回非成功状态：" + (response != null ? response.getCode() : "null"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析关闭 APP 响应失败：" + e.getMessage(), e);
                    }
                }
                
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "关闭 APP 接口请求失败：" + e.getMessage(), e);
                }
                
                @Override
                public void onError(int code, String errorBody) {
                    Log.e(TAG, "关闭 APP 接口响应错误，错误码：" + code + ", 错误信息：" + errorBody);
                }
            });
        } catch (Exception e) {
            // Covers synchronous failures, such as reading preferences or starting the request;
            // errors inside the callbacks are logged by their own catch blocks.
            Log.e(TAG, "调用关闭 APP 接口异常：" + e.getMessage(), e);
        }
    }
}
