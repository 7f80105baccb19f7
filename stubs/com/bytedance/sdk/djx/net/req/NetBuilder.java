// Stand-in for com.bytedance.sdk.djx.net.req.NetBuilder of the Pangle content SDK: builds a GET or
// form POST request, really sends it with OkHttp and hands the body (or the failure) to the NetCallback
// on the main looper. The reply headers are kept in mResponseHeaders (names in lower case).
package com.bytedance.sdk.djx.net.req;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.net.cb.NetCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetBuilder<T extends NetBuilder<T>> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Map<String, String> mResponseHeaders;
    private String url;
    private boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();

    public static Builder get(String url) {
        NetBuilder<Builder> builder = new Builder();
        return builder.url(url);
    }

    public static Builder post(String url) {
        NetBuilder<Builder> builder = new Builder();
        builder.post = true;
        return builder.url(url);
    }

    @SuppressWarnings("unchecked")
    private T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Adds a query parameter (GET) or form field (POST); a null value is left out. */
    @SuppressWarnings("unchecked")
    public T param(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
        return (T) this;
    }

    public void go(NetCallback<String> callback) {
        Request request;
        try {
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                request = new Request.Builder().url(url).post(form.build()).build();
            } else {
                HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    httpUrl.addQueryParameter(e.getKey(), e.getValue());
                }
                request = new Request.Builder().url(httpUrl.build()).get().build();
            }
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> callback.onNetError(this, -2, e.getMessage(), e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onNetError(NetBuilder.this, -1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name.toLowerCase(), response.header(name));
                }
                String body = response.body() != null ? response.body().string() : null;
                int status = response.code();
                boolean ok = response.isSuccessful();
                response.close();
                MAIN.post(() -> {
                    mResponseHeaders = headers;
                    if (ok) {
                        callback.onNetSuccess(NetBuilder.this, new NetResponse<>(status, body));
                    } else {
                        callback.onNetError(NetBuilder.this, status, "HTTP " + status, null);
                    }
                });
            }
        });
    }

    public static final class Builder extends NetBuilder<Builder> {
    }
}
