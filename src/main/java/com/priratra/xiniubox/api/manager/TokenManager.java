/*
 * Keeps one login token, its risk status and two timestamps in memory and mirrors them into a
 * private SharedPreferences file so they survive restarts. The single instance is built on the
 * first getInstance call, which loads stored values. saveToken stamps a 24-hour expiry and the
 * current refresh time, while isTokenValid and getToken treat the token as expired five minutes
 * early. clearToken resets both the fields and the stored keys. Writes go through apply, so memory
 * changes at once while the disk write completes in the background.
 */
package com.priratra.xiniubox.api.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.priratra.xiniubox.api.model.LoginResponse;

import java.util.Date;

/**
 * Token管理器
 * 负责Token的存储、获取、验证和过期处理
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    private static final String PREF_NAME = "auth_prefs";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_RISK_STATUS = "risk_status";
    private static final String KEY_EXPIRE_TIME = "expire_time";
    private static final String KEY_REFRESH_TIME = "refresh_time";
    
    /**
     * Created lazily under the class lock in getInstance; the Context from the first call is the
     * one used, and later Contexts are ignored.
     */
    private static TokenManager instance;
    private SharedPreferences sharedPreferences;
    
    private String currentToken;
    private int riskStatus;
    private long expireTime; // Token过期时间
    private long refreshTime; // Token刷新时间
    
    private TokenManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        loadTokenFromStorage();
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an Activity.
            instance = new TokenManager(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * 保存登录响应数据
     */
    public void saveToken(LoginResponse loginResponse) {
        // A null response or empty token returns early and leaves any existing token and
        // timestamps untouched rather than clearing them.
        if (loginResponse == null || TextUtils.isEmpty(loginResponse.getToken())) {
            Log.w(TAG, "保存Token失败：响应为空或Token为空");
            return;
        }
        
        try {
            this.currentToken = loginResponse.getToken();
            this.riskStatus = loginResponse.getRiskStatus();
            
            // 设置过期时间（Token有效期为24小时）
            this.expireTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            // The expiry above is int arithmetic, 86,400,000 ms, which fits in int range before
            // being added to the long clock; the two clock reads may differ slightly.
            this.refreshTime = System.currentTimeMillis();
            
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_TOKEN, currentToken);
            editor.putInt(KEY_RISK_STATUS, riskStatus);
            editor.putLong(KEY_EXPIRE_TIME, expireTime);
            editor.putLong(KEY_REFRESH_TIME, refreshTime);
            // apply returns before the write reaches disk; the in-memory fields are already
            // updated, so reads in this process see the new token at once.
            editor.apply();
            
            Log.d(TAG, "Token保存成功");
        } catch (Exception e) {
            Log.e(TAG, "保存Token时发生错误: " + e.getMessage(), e);
        }
    }
    
    /**
     * 获取当前Token
     */
    public String getToken() {
        // Returns null instead of the stored value once isTokenValid fails, so an expired token
        // looks the same to callers as no token.
        if (isTokenValid()) {
            return currentToken;
        }
        return null;
    }
    
    /**
     * 检查Token是否有效
     */
    public boolean isTokenValid() {
        if (TextUtils.isEmpty(currentToken)) {
            Log.d(TAG, "Token为空");
            return false;
        }
        
        // 检查是否过期
        long currentTime = System.currentTimeMillis();
        // Example: with expireTime 1,000,000,000 the check fails once the clock passes
        // 999,700,000, 300,000 ms early. An expireTime of 0 or less skips this check, so a token
        // stored without expiry stays valid.
        if (expireTime > 0 && currentTime > expireTime - 5 * 60 * 1000) { // 提前5分钟判断过期
            Log.d(TAG, "Token已过期或即将过期");
            return false;
        }
        
        Log.d(TAG, "Token有效");
        return true;
    }
    
    /**
     * 获取风险状态
     */
    public int getRiskStatus() {
        return riskStatus;
    }
    
    /**
     * 获取过期时间
     */
    public long getExpireTime() {
        return expireTime;
    }
    
    /**
     * 清除Token
     */
    public void clearToken() {
        currentToken = null;
        riskStatus = 0;
        expireTime = 0;
        refreshTime = 0;
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_RISK_STATUS);
        editor.remove(KEY_EXPIRE_TIME);
        editor.remove(KEY_REFRESH_TIME);
        editor.apply();
        
        Log.d(TAG, "Token已清除");
    }
    
    /**
     * 从存储中加载Token
     */
    private void loadTokenFromStorage() {
        try {
            // Missing keys default to null and zeros, which is the same state clearToken leaves
            // behind.
            currentToken = sharedPreferences.getString(KEY_TOKEN, null);
            expireTime = sharedPreferences.getLong(KEY_EXPIRE_TIME, 0);
            refreshTime = sharedPreferences.getLong(KEY_REFRESH_TIME, 0);
            riskStatus = sharedPreferences.getInt(KEY_RISK_STATUS, 0);
            
            Log.d(TAG, "从存储加载Token: " + (currentToken != null ? "存在" : "不存在"));
        } catch (Exception e) {
            Log.e(TAG, "从存储加载Token失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 更新风险状态
     */
    public void updateRiskStatus(int riskStatus) {
        // Writes the status even when no token is held, so a later saveToken overwrites it with
        // the response's value.
        this.riskStatus = riskStatus;
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_RISK_STATUS, riskStatus);
        editor.apply();
    }
    
    /**
     * 获取Token剩余有效时间（毫秒）
     */
    public long getRemainingValidity() {
        // A token already past expiry also gives a negative result, e.g. expireTime 5,000 at clock
        // 6,000 returns -1,000.
        if (expireTime <= 0) {
            return -1; // 未设置过期时间
        }
        return expireTime - System.currentTimeMillis();
    }
    
    /**
     * 检查Token是否需要刷新
     */
    public boolean shouldRefreshToken() {
        // With 4 minutes left the first branch is true; with 10 minutes left and a refresh 30
        // minutes ago both are false. A refreshTime of 0 makes the elapsed time equal the whole
        // clock value, so the one-hour branch is true.
        long remainingValidity = getRemainingValidity();
        long timeSinceLastRefresh = System.currentTimeMillis() - refreshTime;
        
        // 如果距离过期时间小于5分钟，或者距离上次刷新超过1小时，建议刷新
        return (remainingValidity > 0 && remainingValidity < 5 * 60 * 1000) 
                || timeSinceLastRefresh > 60 * 60 * 1000;
    }
    
    /**
     * 更新刷新时间
     */
    public void updateRefreshTime() {
        // Moves only the refresh stamp; expireTime is unchanged, so isTokenValid keeps its old
        // cutoff.
        refreshTime = System.currentTimeMillis();
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_REFRESH_TIME, refreshTime);
        editor.apply();
    }
    
    @Override
    public String toString() {
        // The token text is masked, and isTokenValid is called, so printing this object also
        // writes its debug log line.
        return "TokenManager{" +
                "currentToken='" + (currentToken != null ? "***" : "null") + '\'' +
                ", riskStatus=" + riskStatus +
                ", expireTime=" + new Date(expireTime) +
                ", isValid=" + isTokenValid() +
                '}';
    }
}
