/*
 * Static helpers: a 32-character id built from the current millisecond timestamp plus random
 * letters and digits, cover-image loading that logs its arguments and then delegates to
 * ImageLoaderUtils, an asynchronous OkHttp fetch of a JSON welfare config with 4-second timeouts,
 * and selection of one entry from that config's "welfareInfo" array. The JSONObject that
 * fetchWelfareConfig delivers to onSuccess is the kind of input matchWelfareConfig takes, and
 * OkHttp calls those callbacks on its own background thread rather than the main thread.
 */
package com.priratra.xiniubox.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int LENGTH = 32;
    /**
     * One shared client for all config requests, with connect and read timeouts of 4 seconds each.
     */
    private static final OkHttpClient welfareConfigHttpClient = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .build();
    /**
     * Used whenever fetchWelfareConfig receives a null or empty url.
     */
    public static final String WELFARE_CONFIG_URL = "https://welfare.example/config/welfare3009.json";

    public interface WelfareConfigCallback {
        void onSuccess(JSONObject config);
        void onFailure(String error);
    }

    public static String generateGroupId() {
        String longStr = Long.toString(System.currentTimeMillis());
        // A 13-digit millisecond timestamp leaves 19 random characters, for a total of exactly 32.
        int remainingLength = LENGTH - longStr.length();
        StringBuilder randomStr = new StringBuilder(remainingLength);
        for (int i = 0; i < remainingLength; i++) {
            // Each character is drawn uniformly from the 62 entries in CHARACTERS.
            int index = secureRandom.nextInt(CHARACTERS.length());
            randomStr.append(CHARACTERS.charAt(index));
        }
        return longStr + randomStr;
    }

    /**
     * Declared below generateGroupId, but static initialization finishes before any call, so the
     * generator is always ready.
     */
    private static final SecureRandom secureRandom = new SecureRandom();
    
    public static void loadCoverImage(Context context, String imageUrl,
                                    ImageView imageView, Integer placeholderResId, Integer errorResId) {
        Log.d("Tools", "=== 开始加载封面图 ===");
        Log.d("Tools", "ImageView ID: " + (imageView != null ? imageView.getId() : "null"));
        Log.d("Tools", "图片 URL: " + (imageUrl != null ? imageUrl : "null"));
        Log.d("Tools", "占位图 ID: " + (placeholderResId != null ? placeholderResId : "null"));
        Log.d("Tools", "错误图 ID: " + (errorResId != null ? errorResId : "null"));
        
        // Only a null context or view stops the load; a null or empty URL is still passed on, and
        // only a warning is logged.
        if (context == null || imageView == null) {
            Log.e("Tools", "❌ loadCoverImage 失败 - context 或 imageView 为空");
            return;
        }

        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("Tools", "⚠️ 图片 URL 为空，将显示占位图");
        } else {
            Log.d("Tools", "✅ 参数验证通过，调用 ImageLoaderUtils 加载图片");
        }

        ImageLoaderUtils.loadImage(context, imageUrl, imageView, placeholderResId, errorResId);
        Log.d("Tools", "=== 封面图加载请求已提交 ===\n");
    }
    
    public static void loadCoverImage(Context context, String imageUrl,
                                    ImageView imageView) {
        // Passes null for both resource ids, leaving placeholder and error images to
        // ImageLoaderUtils.
        loadCoverImage(context, imageUrl, imageView, null, null);
    }


    public static void fetchWelfareConfig(String url, WelfareConfigCallback callback) {
        if (url == null || url.isEmpty()) {
            url = WELFARE_CONFIG_URL;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once; the result arrives later through exactly one of the two
        // overridden methods.
        welfareConfigHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // The message may be null when the IOException carries none.
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body can be read only once, so it is stored here; the finally block
                    // closes the response on every path.
                    String body = response.body() != null ? response.body().string() : null;
                    // A non-2xx status, a missing body or a whitespace-only body all give the same
                    // fixed failure message.
                    if (!response.isSuccessful() || body == null || body.trim().isEmpty()) {
                        if (callback != null) {
                            callback.onFailure("配置响应失败");
                        }
                        return;
                    }

                    // A body that is not a JSON object throws, and the catch reports that
                    // exception's message through onFailure.
                    JSONObject json = new JSONObject(body);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                } catch (Exception e) {
                    // An exception thrown from callback.onSuccess is also caught here, so
                    // onFailure then runs after onSuccess.
                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Tries three rules in order: an exact channel and sub_channel_id match, then the first entry
     * with channel 1, then entry 0. For example, with targets (5, 2) and entries [(3, 0), (1, 0)],
     * no exact match exists, so the entry (1, 0) at index 1 is returned.
     */
    public static JSONObject matchWelfareConfig(JSONObject configJson, int targetChannel, int targetSubChannelId) {
        if (configJson == null) {
            return null;
        }

        JSONArray welfareInfoArray = configJson.optJSONArray("welfareInfo");
        if (welfareInfoArray == null || welfareInfoArray.length() == 0) {
            return null;
        }

        // 第一优先：完全匹配 channel=targetChannel 且 sub_channel_id=targetSubChannelId
        for (int i = 0; i < welfareInfoArray.length(); i++) {
            try {
                // An element that is not an object is logged and skipped, and the scan continues.
                JSONObject item = welfareInfoArray.getJSONObject(i);
                int channel = item.optInt("channel", -1);
                // Missing fields read as -1, so a target of -1 matches entries that lack the
                // field.
                int subChannelId = item.optInt("sub_channel_id", -1);
                
                if (channel == targetChannel && subChannelId == targetSubChannelId) {
                    Log.d("Tools", "匹配到配置: channel=" + channel + ", sub_channel_id=" + subChannelId + ", 索引=" + i);
                    return item;
                }
            } catch (Exception e) {
                Log.e("Tools", "解析配置项失败: " + e.getMessage());
            }
        }

        // 第二优先：channel=1（默认配置）
        for (int i = 0; i < welfareInfoArray.length(); i++) {
            try {
                JSONObject item = welfareInfoArray.getJSONObject(i);
                // Only channel is checked in this pass; sub_channel_id is ignored.
                int channel = item.optInt("channel", -1);
                
                if (channel == 1) {
                    Log.d("Tools", "未找到完全匹配配置，使用 channel=1 的默认配置, 索引=" + i);
                    return item;
                }
            } catch (Exception e) {
                Log.e("Tools", "解析配置项失败: " + e.getMessage());
            }
        }

        // 第三优先：第一个配置项
        try {
            // The array is known to be non-empty here, so this fails only when element 0 is not an
            // object, and in that case the method returns null.
            JSONObject item = welfareInfoArray.getJSONObject(0);
            Log.w("Tools", "未找到 channel=1 配置，使用第一个配置, 索引=0");
            return item;
        } catch (Exception e) {
            Log.e("Tools", "获取第一个配置失败: " + e.getMessage());
            return null;
        }
    }
}
