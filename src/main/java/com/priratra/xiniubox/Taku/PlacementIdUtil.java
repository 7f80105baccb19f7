/*
 * Reads the placementId.json asset, parses it into one JSON object held in a static field, and
 * answers every lookup from it. The app id and key are top-level strings. Each ad type is a nested
 * object whose keys map to placement ids: the per-type getters copy that object into an ordered
 * map, and the two single-id getters pick its "All" entry.
 */
package com.priratra.xiniubox.Taku;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告位 ID 工具类
 * 从 assets/placementId.json 读取 Taku 的 appId、appKey 和各类广告位 ID（按场景分组，"All" 为通用广告位）
 */
public class PlacementIdUtil {
    private static final String TAG = "PlacementIdUtil";
    private static final String FILE_NAME = "placementId.json";

    /**
     * Set after the first successful read. It stays null after a failure, so the next call tries
     * the asset again.
     */
    private static JSONObject placementJson;

    /**
     * synchronized, so concurrent first calls read and parse the asset only once. On any read or
     * parse error it returns a fresh empty object, so callers get empty strings and empty maps
     * instead of an exception.
     */
    private static synchronized JSONObject getPlacementJson(Context context) {
        if (placementJson == null) {
            try (InputStream is = context.getAssets().open(FILE_NAME)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The bytes are decoded as UTF-8 only after the whole stream is read, so a
                // multi-byte character split across two 1024-byte chunks stays intact.
                placementJson = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "读取 " + FILE_NAME + " 失败", e);
                return new JSONObject();
            }
        }
        return placementJson;
    }

    private static Map<String, String> getPlacements(Context context, String type) {
        Map<String, String> placements = new LinkedHashMap<>();
        // A missing type, or a value that is not an object, gives null here and so an empty map.
        // Values that are not strings are turned into text by optString.
        JSONObject obj = getPlacementJson(context).optJSONObject(type);
        if (obj != null) {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                placements.put(key, obj.optString(key));
            }
        }
        return placements;
    }

    public static String getAppId(Context context) {
        return getPlacementJson(context).optString("appId");
    }

    public static String getAppKey(Context context) {
        return getPlacementJson(context).optString("appKey");
    }

    public static Map<String, String> getSplashPlacements(Context context) {
        return getPlacements(context, "splash");
    }

    public static Map<String, String> getRewardedVideoPlacements(Context context) {
        return getPlacements(context, "rewardedVideo");
    }

    public static Map<String, String> getInterstitialPlacements(Context context) {
        return getPlacements(context, "interstitial");
    }

    public static Map<String, String> getBannerPlacements(Context context) {
        return getPlacements(context, "banner");
    }

    public static Map<String, String> getNativeExpressPlacements(Context context) {
        return getPlacements(context, "nativeExpress");
    }

    public static Map<String, String> getNativeSelfrenderPlacements(Context context) {
        return getPlacements(context, "nativeSelfrender");
    }

    /**
     * 通用（"All"）插屏广告位 ID，未配置时返回空字符串
     */
    public static String getInterstitialPlacementId(Context context) {
        String id = getInterstitialPlacements(context).get("All");
        return id != null ? id : "";
    }

    /**
     * 通用（"All"）横幅广告位 ID，未配置时返回空字符串
     */
    public static String getBannerPlacementId(Context context) {
        String id = getBannerPlacements(context).get("All");
        return id != null ? id : "";
    }
}
