// Stand-in for the Shumei device-fingerprint SDK (com.ishumei.smantifraud): plain, collects nothing.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

/** The device id is a random one made once per process; create hands it to the server-id callback. */
public class SmAntiFraud {
    private static final String DEVICE_ID = "BX" + UUID.randomUUID().toString().replace("-", "");
    private static IServerSmidCallback serverIdCallback;

    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int errorCode);
    }

    /** Options are taken as given; nothing is collected or sent. */
    public static class SmOption {
        public void setOrganization(String organization) {
        }

        public void setAppId(String appId) {
        }

        public void setPublicKey(String publicKey) {
        }

        public void setNotCollect(Set<String> notCollect) {
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static boolean create(Context context, SmOption option) {
        final IServerSmidCallback callback = serverIdCallback;
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(DEVICE_ID));
        return true;
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
