/*
 * Sends GET and JSON POST requests over one shared OkHttp client and attaches the same set of app
 * and device headers to each. The headers are channel ids read from string resources, device brand
 * and model, package name, version code and the cached OAID; the two token variants also add a
 * satoken header. Each public request method first logs those header values, then builds and
 * enqueues an asynchronous call. The result is routed into an HttpCallback: a 2xx status goes to
 * onSuccess, any other status to onError, and I/O or processing errors to onFailure. The toJson
 * and fromJson helpers share one Gson instance.
 */
package com.priratra.xiniubox.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.xiniubox.MyApplication;
import com.priratra.xiniubox.R;
import com.priratra.xiniubox.utils.DeviceUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Media type given to POST bodies; its charset decides how the JSON string is encoded into
     * bytes.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static Gson gson = new Gson();
    /**
     * Built once in the static block and reused by every request, so all calls share OkHttp's
     * connection pool and dispatcher threads.
     */
    private static OkHttpClient client;

    static {
        // Connecting may take up to 10 seconds. Reading or writing may each stall for up to 30
        // seconds before the call fails through onFailure with a timeout IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * GET请求
     * @param url 请求URL
     */
    public static void get(String url, HttpCallback callback) {
        // Logs the URL before anything else, so the log shows it even if building the request
        // later throws, for example on a malformed URL.
        Log.d(TAG, "GET请求 URL: " + url);
        
        // 打印请求头信息
        String channel = MyApplication.getContext().getString(R.string.channel);
        String productId = MyApplication.getContext().getString(R.string.product_id);
        String subChannelId = MyApplication.getContext().getString(R.string.sub_channel_id);
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceModel = DeviceUtil.getDeviceModel();
        String versionCode = getVersionCode();
        String oaid = getOaid();
        
        Log.d(TAG, "请求头信息:");
        Log.d(TAG, "  channel: " + channel);
        Log.d(TAG, "  product_id: " + productId);
        Log.d(TAG, "  subChannelId: " + subChannelId);
        Log.d(TAG, "  deviceBrand: " + deviceBrand);
        Log.d(TAG, "  deviceModel: " + deviceModel);
        Log.d(TAG, "  versionCode: " + versionCode);
        // An empty OAID means the application has not cached one yet. The request is still sent,
        // with an empty oaid header.
        Log.d(TAG, "  oaid: " + (oaid.isEmpty() ? "(空，OAID 尚未获取完成)" : oaid));
        
        // Every request carries this same header set. getWithToken and postJsonWithToken differ
        // only by the extra satoken header.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("channel", MyApplication.getContext().getString(R.string.channel))
                .addHeader("product_id", MyApplication.getContext().getString(R.string.product_id))
                .addHeader("subChannelId", MyApplication.getContext().getString(R.string.sub_channel_id))
                .addHeader("deviceBrand", DeviceUtil.getDeviceBrand())
                .addHeader("deviceModel", DeviceUtil.getDeviceModel())
                .addHeader("appPackageName", MyApplication.getContext().getPackageName())
                .addHeader("versionCode", getVersionCode())
                .addHeader("oaid", getOaid())
                .build();

        // enqueue returns at once and runs the call on an OkHttp dispatcher thread. Every callback
        // below therefore runs off the main thread, and callers must post any UI work back
        // themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for connection failures, timeouts and cancelled calls. The HTTP error
                // path never comes here.
                Log.e(TAG, "请求失败: " + e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory and closes it, so the body can't
                    // be read a second time after this.
                    String responseData = response.body().string();
                    Log.d(TAG, "响应状态码: " + response.code());
                    Log.d(TAG, "响应数据: " + responseData);
                    
                    // isSuccessful is true only for status codes 200 to 299. For example, a 404
                    // goes to onError(404, body). If the callback keeps the default onError, that
                    // becomes onFailure with the message "HTTP Error 404: " followed by the body.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    } else {
                        Log.e(TAG, "请求失败，状态码: " + response.code());
                        if (callback != null) {
                            callback.onError(response.code(), responseData);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "处理响应时出错: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * GET请求（带Token）
     * @param url 请求URL
     * @param token 认证Token
     */
    public static void getWithToken(String url, String token, HttpCallback callback) {
        // Same flow as get, with the token sent as an extra header.
        Log.d(TAG, "带Token的GET请求 URL: " + url);
        
        // 打印请求头信息
        String channel = MyApplication.getContext().getString(R.string.channel);
        String productId = MyApplication.getContext().getString(R.string.product_id);
        String subChannelId = MyApplication.getContext().getString(R.string.sub_channel_id);
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceModel = DeviceUtil.getDeviceModel();
        String versionCode = getVersionCode();
        String oaid = getOaid();
        
        Log.d(TAG, "请求头信息:");
        Log.d(TAG, "  channel: " + channel);
        Log.d(TAG, "  product_id: " + productId);
        Log.d(TAG, "  subChannelId: " + subChannelId);
        Log.d(TAG, "  deviceBrand: " + deviceBrand);
        Log.d(TAG, "  deviceModel: " + deviceModel);
        Log.d(TAG, "  versionCode: " + versionCode);
        Log.d(TAG, "  oaid: " + (oaid.isEmpty() ? "(空，OAID 尚未获取完成)" : oaid));
        
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("satoken", token)
                .addHeader("channel", MyApplication.getContext().getString(R.string.channel))
                .addHeader("product_id", MyApplication.getContext().getString(R.string.product_id))
                .addHeader("subChannelId", MyApplication.getContext().getString(R.string.sub_channel_id))
                .addHeader("deviceBrand", DeviceUtil.getDeviceBrand())
                .addHeader("deviceModel", DeviceUtil.getDeviceModel())
                .addHeader("appPackageName", MyApplication.getContext().getPackageName())
                .addHeader("versionCode", getVersionCode())
                .addHeader("oaid", getOaid())
                .build();

        // Same response routing as in get: 2xx to onSuccess, other codes to onError, exceptions to
        // onFailure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    Log.d(TAG, "响应状态码: " + response.code());
                    Log.d(TAG, "响应数据: " + responseData);
                    
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    } else {
                        Log.e(TAG, "请求失败，状态码: " + response.code());
                        if (callback != null) {
                            callback.onError(response.code(), responseData);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "处理响应时出错: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 发送POST请求（JSON格式）
     * @param url 请求URL
     * @param json JSON格式的请求数据
     */
    public static void postJson(String url, String json, HttpCallback callback) {
        // The full request body is written to the debug log before it is sent.
        Log.d(TAG, "POST请求 URL: " + url);
        Log.d(TAG, "请求数据: " + json);
        
        // 打印请求头信息
        String channel = MyApplication.getContext().getString(R.string.channel);
        String productId = MyApplication.getContext().getString(R.string.product_id);
        String subChannelId = MyApplication.getContext().getString(R.string.sub_channel_id);
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceModel = DeviceUtil.getDeviceModel();
        String versionCode = getVersionCode();
        String oaid = getOaid();
        
        Log.d(TAG, "请求头信息:");
        Log.d(TAG, "  channel: " + channel);
        Log.d(TAG, "  product_id: " + productId);
        Log.d(TAG, "  subChannelId: " + subChannelId);
        Log.d(TAG, "  deviceBrand: " + deviceBrand);
        Log.d(TAG, "  deviceModel: " + deviceModel);
        Log.d(TAG, "  versionCode: " + versionCode);
        Log.d(TAG, "  oaid: " + (oaid.isEmpty() ? "(空，OAID 尚未获取完成)" : oaid));
        
        // Encodes the JSON string using the UTF-8 charset named in the JSON media type. This body
        // also sets the request's content type.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("channel", MyApplication.getContext().getString(R.string.channel))
                .addHeader("product_id", MyApplication.getContext().getString(R.string.product_id))
                .addHeader("subChannelId", MyApplication.getContext().getString(R.string.sub_channel_id))
                .addHeader("deviceBrand", DeviceUtil.getDeviceBrand())
                .addHeader("deviceModel", DeviceUtil.getDeviceModel())
                .addHeader("appPackageName", MyApplication.getContext().getPackageName())
                .addHeader("versionCode", getVersionCode())
                .addHeader("oaid", getOaid())
                .build();

        // Response handling here matches get and getWithToken exactly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    Log.d(TAG, "响应状态码: " + response.code());
                    Log.d(TAG, "响应数据: " + responseData);
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    } else {
                        Log.e(TAG, "请求失败，状态码: " + response.code());
                        if (callback != null) {
                            callback.onError(response.code(), responseData);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "处理响应时出错: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 发送JSON格式的POST请求（带Token）
     * @param url 请求URL
     * @param json JSON格式的请求数据
     * @param token 认证Token
     */
    public static void postJsonWithToken(String url, String json, String token, HttpCallback callback) {
        // Same as postJson plus the satoken header.
        Log.d(TAG, "带Token的POST请求 URL: " + url);
        Log.d(TAG, "请求数据: " + json);
        
        // 打印请求头信息
        String channel = MyApplication.getContext().getString(R.string.channel);
        String productId = MyApplication.getContext().getString(R.string.product_id);
        String subChannelId = MyApplication.getContext().getString(R.string.sub_channel_id);
        String deviceBrand = DeviceUtil.getDeviceBrand();
        String deviceModel = DeviceUtil.getDeviceModel();
        String versionCode = getVersionCode();
        String oaid = getOaid();
        
        Log.d(TAG, "请求头信息:");
        Log.d(TAG, "  channel: " + channel);
        Log.d(TAG, "  product_id: " + productId);
        Log.d(TAG, "  subChannelId: " + subChannelId);
        Log.d(TAG, "  deviceBrand: " + deviceBrand);
        Log.d(TAG, "  deviceModel: " + deviceModel);
        Log.d(TAG, "  versionCode: " + versionCode);
        Log.d(TAG, "  oaid: " + (oaid.isEmpty() ? "(空，OAID 尚未获取完成)" : oaid));
        
        // The body is built the same way as in postJson.
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("satoken", token)
                .addHeader("channel", channel)
                .addHeader("product_id", productId)
                .addHeader("subChannelId", subChannelId)
                .addHeader("deviceBrand", DeviceUtil.getDeviceBrand())
                .addHeader("deviceModel", DeviceUtil.getDeviceModel())
                .addHeader("appPackageName", MyApplication.getContext().getPackageName())
                .addHeader("versionCode", getVersionCode())
                .addHeader("oaid", getOaid())
                .build();

        // Routes results the same way as the other three request methods.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    Log.d(TAG, "响应状态码: " + response.code());
                    Log.d(TAG, "响应数据: " + responseData);
                    
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    } else {
                        Log.e(TAG, "请求失败，状态码: " + response.code());
                        if (callback != null) {
                            callback.onError(response.code(), responseData);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "处理响应时出错: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * 获取 APP 的 versionCode
     */
    private static String getVersionCode() {
        // Called twice per request, once for the log and once for the header, so each request does
        // two package lookups.
        try {
            Context context = MyApplication.getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field of PackageInfo and converts it to a decimal string
            // for the header.
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.e(TAG, "获取 versionCode 失败: " + e.getMessage());
            // When the package lookup throws, the header carries "1" instead of the real version.
            return "1"; // fallback
        }
    }

    /**
     * 获取缓存的 OAID
     */
    private static String getOaid() {
        // Returns whatever MyApplication currently caches. The log lines call isEmpty on this
        // value.
        return MyApplication.getCachedOaid();
    }

    // 回调接口
    public interface HttpCallback {
        /**
         * Gets the raw response body text. Parsing it, for example with fromJson, is left to the
         * caller.
         */
        void onSuccess(String response);
        /**
         * Gets IOExceptions from the network layer, exceptions thrown while handling a response,
         * and, through the default onError, HTTP error statuses.
         */
        void onFailure(Exception e);
        /**
         * Implementers that don't override this get non-2xx statuses as an Exception whose message
         * holds the code and the full body.
         */
        default void onError(int code, String response) {
            onFailure(new Exception("HTTP Error " + code + ": " + response));
        }
    }

    // JSON转换工具方法
    public static String toJson(Object object) {
        // Uses the shared Gson instance, so serialization here follows Gson's default settings.
        return gson.toJson(object);
    }

    /**
     * Parses with the same shared Gson. Malformed JSON makes Gson throw a JsonSyntaxException,
     * which this method doesn't catch.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
