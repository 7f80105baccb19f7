// Stand-in for the Pangle novel SDK's unlock listener (reward mode MODE_CUSTOM): the app plays its own
// reward ad for a locked chapter and reports the result.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovUnlockListener {
    interface Callback {
        void onSuccess();

        void onFail(String msg);
    }

    void onUnlock(NovStory story, int chapterIndex, Callback callback);
}
