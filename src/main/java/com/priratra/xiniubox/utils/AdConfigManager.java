/*
 * Keeps one process-wide copy of the ad configuration fetched through AdvertisementService.
 * loadAdConfig sets the auth token on the service and starts the fetch; on success the response is
 * cached and the loaded flag is set before the caller's callback runs, so getCurrentConfig and
 * isConfigLoaded reflect it from then on.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;

import com.priratra.xiniubox.api.model.AdConfigResponse;
import com.priratra.xiniubox.api.service.AdvertisementService;

/**
 * 广告配置管理器
 * 统一管理广告配置的获取、缓存和分发
 */
public class AdConfigManager {
    private static final String TAG = "AdConfigManager";
    private static AdConfigManager instance;
    private AdvertisementService advertisementService;
    private AdConfigResponse currentConfig;
    private boolean isConfigLoaded = false;

    private AdConfigManager(Context context) {
        // The context argument is not used; only the first getInstance call constructs, later
        // calls ignore their context.
        this.advertisementService = new AdvertisementService();
    }

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager(context);
        }
        return instance;
    }

    /**
     * 加载广告配置
     */
    public void loadAdConfig(String authToken, final AdConfigCallback callback) {
        // 设置认证Token
        advertisementService.setAuthToken(authToken);
        // 获取广告配置
        advertisementService.getAdConfig(new AdvertisementService.AdConfigCallback() {
            @Override
            public void onSuccess(AdConfigResponse config) {
                // The cache is written before the caller's callback, so code inside onSuccess can
                // already read it through getCurrentConfig.
                currentConfig = config;
                isConfigLoaded = true;
                
                Log.i(TAG, "广告配置加载成功");
                if (callback != null) {
                    callback.onSuccess(config);
                }
            }

            @Override
            public void onError(String error) {
                // Neither currentConfig nor isConfigLoaded changes on error, so a config from an
                // earlier successful load stays visible.
                Log.e(TAG, "广告配置加载失败: " + error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 获取当前广告配置
     */
    public AdConfigResponse getCurrentConfig() {
        return currentConfig;
    }

    /**
     * 检查配置是否已加载
     */
    public boolean isConfigLoaded() {
        return isConfigLoaded;
    }

    /**
     * 广告配置回调接口
     */
    public interface AdConfigCallback {
        void onSuccess(AdConfigResponse config);
        void onError(String error);
    }
}
