/*
 * Registers a server-id callback with the SmAntiFraud SDK, then initializes the SDK on a new
 * thread using an organization and public key taken from string resources, with "oaid" excluded
 * from collection. When an id arrives, it is stored and forwarded to the listener only if a
 * listener is set and the id has changed. A one-time, hash-based show or hide decision is then
 * computed and logged. setSmRiskListence must be called before an id arrives, or that id is
 * neither stored nor delivered.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;
import com.priratra.xiniubox.R;

import java.util.HashSet;
import java.util.Set;

public class SmRiskUtils {
    /**
     * Starts empty, so the first real id always counts as a change and reaches the listener.
     */
    private String mBoxId = "";
    /**
     * Never reset, so the ad decision runs at most once per instance, even if the callback fires
     * again with a different id.
     */
    private boolean hasExecutedAdControl = false; // 标记是否已执行过广告控制逻辑
    private Context context;

    public void getBoxId(Context context) {
        this.context = context;
        SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
            @Override
            public void onSuccess(String mBoxId) {
                Log.d("设备信息2", mBoxId);
                // Without a listener the stored id stays unchanged, so a listener set later still
                // receives the same id once it arrives again.
                if (smRiskListence != null && !SmRiskUtils.this.mBoxId.equals(mBoxId)) {
                    SmRiskUtils.this.mBoxId = mBoxId;
                    smRiskListence.getBoxId(SmRiskUtils.this.mBoxId);
                }
                
                // 根据bid控制广告显示逻辑（仅执行一次）
                if (!hasExecutedAdControl) {
                    hasExecutedAdControl = true;
                    Log.d("SmRiskUtils", "首次执行广告控制逻辑");
                    controlAdDisplayBasedOnDevice(mBoxId);
                } else {
                    Log.d("SmRiskUtils", "广告控制逻辑已执行过，跳过重复执行");
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        option.setOrganization(context.getString(R.string.sm_appid));
        option.setAppId("default");
        option.setPublicKey(context.getString(R.string.sm_key));
        Set<String> set = new HashSet<>();
        set.add("oaid");
        // The names in this set are passed to setNotCollect, so the SDK is told not to collect the
        // OAID.
        option.setNotCollect(set);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // SmAntiFraud.create runs on a separate thread so it does not block the caller;
                // the device id is logged only when it returns true.
                if (SmAntiFraud.create(context, option)) {
                    Log.d("设备信息", SmAntiFraud.getDeviceId());
                }
            }
        }).start();
    }

    public interface SmRiskListence {
        void getBoxId(String mBoxId);
    }

    private SmRiskListence smRiskListence;

    public void setSmRiskListence(SmRiskListence smRiskListence) {
        this.smRiskListence = smRiskListence;
    }
    
    /**
     * 根据设备信息控制广告显示
     * @param deviceId 设备ID
     */
    private void controlAdDisplayBasedOnDevice(String deviceId) {
        try {
            Log.d("SmRiskUtils", "开始根据设备信息控制广告显示，设备ID: " + deviceId);
            
            // 根据设备ID的哈希值决定广告显示策略
            int hash = Math.abs(deviceId.hashCode());
            // For example, an absolute hash of 12345 gives 45, which is below 95, so the log
            // reports that ads are shown. The decision is only logged and nothing else reads it.
            int showAdPercentage = hash % 100;
            
            // 概率控制：95% 显示广告，5% 隐藏广告
            boolean shouldShowAd = showAdPercentage < 95;
            
            Log.d("SmRiskUtils", "设备广告显示决策: " + (shouldShowAd ? "显示广告" : "隐藏广告") + ", Hash值: " + showAdPercentage);
            
        } catch (Exception e) {
            // A null deviceId would make hashCode throw, and that case ends here as a logged
            // error.
            Log.e("SmRiskUtils", "控制广告显示时发生错误", e);
        }
    }
}
