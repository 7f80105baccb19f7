/*
 * Loads the per-user advertising configuration from the server. getAdConfig reads a numeric
 * channel from the app's string resources, serializes it with Gson as the request body, and posts
 * it through HttpUtil with the token set earlier by setAuthToken. Without a non-empty token it
 * reports an error and sends nothing. The response body is parsed into AdConfigResponse and logged
 * in full by logAdConfigResponse. It reaches the caller's onSuccess only when the response reports
 * success; request-building, network, HTTP, parse and business failures each become an onError
 * message.
 */
package com.priratra.xiniubox.api.service;

import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.R;
import com.priratra.xiniubox.api.model.AdConfigRequest;
import com.priratra.xiniubox.api.model.AdConfigResponse;
import com.priratra.xiniubox.api.util.HttpUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * 广告服务类
 * 处理广告配置相关的 API 调用
 */
public class AdvertisementService {
    private static final String TAG = "AdvertisementService";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String API_AD_CONFIG = "https://api.novel-service.example/api/novel/system/loadAdvertisementConfiguration";
    
    private OkHttpClient client;
    private Gson gson;
    /**
     * Must hold a non-empty value before getAdConfig is called; null or "" makes getAdConfig fail
     * without sending a request. Each call reads the current value, so a later setAuthToken
     * affects only later calls.
     */
    private String authToken;

    
    public AdvertisementService() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The same Gson instance serializes the request and parses the response.
        this.gson = new Gson();
    }
    
    /**
     * 设置认证 Token
     */
    public void setAuthToken(String token) {
        this.authToken = token;
    }

    
    /**
     * 获取用户专属广告配置
     * @param callback 回调接口
     */
    public void getAdConfig(AdConfigCallback callback) {
        // Every outcome is reported only through the callback, so without one nothing could
        // receive the result and the method returns after logging.
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null");
            return;
        }
        
        // This try covers only the synchronous steps: resource lookup, parsing the channel,
        // serialization and starting the request. For example, a channel resource of "12" gives
        // channel 12, while a non-numeric value throws NumberFormatException and ends in the
        // "构建请求失败" error below. Failures inside the HTTP callbacks are handled by their own try
        // blocks.
        try {
            // 获取 channel 配置
            int channel = Integer.parseInt(
                MyApplication.getContext().getResources().getString(R.string.channel));
            
            Log.i(TAG, "=== 开始获取广告配置 ===");
            Log.i(TAG, "使用 channel 配置：" + channel);
            
            // 使用 Gson 序列化请求体
            String json = gson.toJson(new AdConfigRequest(channel));
            Log.i(TAG, "请求 URL: " + API_AD_CONFIG);
            Log.i(TAG, "请求体：" + json);
            
            // 使用 token 验证
            if (authToken != null && !authToken.isEmpty()) {
                Log.i(TAG, "使用 Token: ***");
                
                // The result arrives through one of the three HttpUtil callbacks below, and each
                // one maps its outcome onto the caller's AdConfigCallback.
                HttpUtil.postJsonWithToken(API_AD_CONFIG, json, authToken, 
                    new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            // Wraps parsing, logging and the caller's callback. Any exception
                            // here, including one thrown by the caller's own onSuccess, is turned
                            // into onError with the exception message.
                            try {
                        Log.d(TAG, "=== 广告配置 API 响应 ===");
                        Log.d(TAG, "响应体：" + responseBody);
                        Log.d(TAG, "=====================");
                        
                        // 使用 Gson 解析 JSON 字符串
                        Log.d(TAG, "开始解析响应体");
                        
                        AdConfigResponse adConfigResponse;
                        // Only IllegalStateException is caught here, together with a log of the
                        // raw body. Any other exception thrown while parsing falls through to the
                        // outer catch, which uses the same message prefix.
                        try {
                            // 直接使用 Gson 解析
                            adConfigResponse = gson.fromJson(responseBody, AdConfigResponse.class);
                        } catch (IllegalStateException e) {
                            // 解析失败
                            Log.e(TAG, "Gson 解析失败：" + e.getMessage(), e);
                            Log.e(TAG, "原始响应内容：" + responseBody);
                            callback.onError("解析响应失败：" + e.getMessage());
                            return;
                        }
                        
                        // Gson returns null for an empty body, so that case is reported as an
                        // empty result instead of being passed on.
                        if (adConfigResponse != null) {
                            Log.d(TAG, "Gson 解析完成，adConfigResponse 对象：" + adConfigResponse);
                            if (adConfigResponse.getData() != null) {
                                Log.d(TAG, "adConfigResponse.data 对象：" + adConfigResponse.getData());
                                Log.d(TAG, "adConfigResponse.data.statusType: " + adConfigResponse.getData().getStatusType());
                            } else {
                                Log.w(TAG, "adConfigResponse.data 为 null");
                            }
                            // 打印详细信息
                            logAdConfigResponse(adConfigResponse);
                            // The HTTP call succeeded, but the business result decides the path:
                            // only isSuccess() true reaches onSuccess, otherwise the server's
                            // message is forwarded as an error.
                            if (adConfigResponse.isSuccess()) {
                                Log.d(TAG, "API 调用成功，准备回调 onSuccess");
                                callback.onSuccess(adConfigResponse);
                            } else {
                                callback.onError("API 返回错误：" + adConfigResponse.getMessage());
                            }
                        } else {
                            callback.onError("解析结果为空");
                        }
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to parse response", e);
                                callback.onError("解析响应失败：" + e.getMessage());
                            }
                        }
                        
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Network request failed", e);
                            callback.onError("网络请求失败: " + e.getMessage());
                        }
                        
                        @Override
                        public void onError(int code, String errorBody) {
                            Log.e(TAG, "Response not successful: " + code);
                            // HTTP-level failure. The status code and error body are joined into
                            // the message, so code 401 with body "x" gives "服务器响应错误：401 - x".
                            callback.onError("服务器响应错误：" + code + " - " + errorBody);
                        }
                    });
            } else {
                Log.w(TAG, "⚠️ Token 为空，无法获取用户广告配置");
                // Without a token the error is delivered from inside getAdConfig before it
                // returns, and no request is made.
                callback.onError("Token 未设置，无法获取广告配置");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to build request", e);
            callback.onError("构建请求失败：" + e.getMessage());
        }
    }
    
    /**
     * 记录广告配置响应的详细信息
     */
    private void logAdConfigResponse(AdConfigResponse response) {
        // A null response logs only a warning. Otherwise every top-level field is logged, then
        // every data field when data is present.
        if (response == null) {
            Log.w(TAG, "广告配置响应为空");
            return;
        }
        
        Log.i(TAG, "=== 广告配置详细信息 ===");
        Log.i(TAG, "业务状态码: " + response.getCode());
        Log.i(TAG, "业务消息: " + response.getMessage());
        Log.i(TAG, "时间戳: " + response.getTimestamp());
        Log.i(TAG, "请求是否成功: " + response.isSuccess());
        
        if (response.getData() != null) {
            Log.i(TAG, "--- 配置数据详情 ---");
            Log.i(TAG, "广告数量: " + response.getData().getNumberOfAds());
            Log.i(TAG, "广告图片URL: " + response.getData().getImageOfAds());
            Log.i(TAG, "开屏广告图片: " + response.getData().getOpenScreenImage());
            Log.i(TAG, "状态类型: " + response.getData().getStatusType());
            Log.i(TAG, "广告标题: " + response.getData().getTitleOfAds());
            Log.i(TAG, "配置名称: " + response.getData().getConfigName());
            Log.i(TAG, "按钮冷却时间: " + response.getData().getButtonCooldown());
            Log.i(TAG, "插屏广告组合: " + response.getData().getCombineInterstitial());
            Log.i(TAG, "是否降级: " + response.getData().getIsFallback());
            // A null buttonSettings list is logged as a count of 0 rather than throwing.
            Log.i(TAG, "按钮设置数量: " + (response.getData().getButtonSettings() != null ? response.getData().getButtonSettings().size() : 0));
        } else {
            Log.w(TAG, "配置数据为空");
        }
        Log.i(TAG, "========================");
    }
    
    /**
     * 广告配置回调接口
     */
    public interface AdConfigCallback {
        /**
         * Receives the parsed response only when isSuccess() is true.
         */
        void onSuccess(AdConfigResponse adConfigResponse);
        /**
         * Receives a readable message whose prefix shows where the failure happened: request
         * building, network, HTTP status, parsing, or a business error.
         */
        void onError(String error);
    }
}
