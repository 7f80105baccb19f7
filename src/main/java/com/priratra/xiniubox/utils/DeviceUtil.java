/*
 * Static helpers that read android.os.Build for device brand, model, manufacturer and OS version.
 * The brand, model and manufacturer getters return "Unknown" when the field is null, empty or
 * throws, and getFullDeviceInfo combines the first two.
 */
package com.priratra.xiniubox.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

    /**
     * 获取手机品牌（如：Xiaomi、HUAWEI、OPPO、vivo、samsung等）
     */
    public static String getDeviceBrand() {
        try {
            String brand = Build.BRAND;
            // TextUtils.isEmpty treats both null and "" as empty, so callers never receive null
            // here.
            return TextUtils.isEmpty(brand) ? "Unknown" : brand;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            return TextUtils.isEmpty(model) ? "Unknown" : model;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取制造商
     */
    public static String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            return TextUtils.isEmpty(manufacturer) ? "Unknown" : manufacturer;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取完整的设备信息（品牌+型号）
     */
    public static String getFullDeviceInfo() {
        // Built from the two fallback getters, so the worst case is "Unknown Unknown" rather than
        // a null.
        return getDeviceBrand() + " " + getDeviceModel();
    }


    /**
     * 获取Android系统版本
     */
    public static String getAndroidVersion() {
        // RELEASE is concatenated with no fallback or try/catch, unlike the getters above.
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取SDK版本号
     */
    public static int getSdkVersion() {
        // Returns the numeric API level, which suits version comparisons better than the RELEASE
        // string.
        return Build.VERSION.SDK_INT;
    }
}
