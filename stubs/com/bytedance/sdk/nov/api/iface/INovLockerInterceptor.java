// Stand-in for the Pangle novel SDK's locker interceptor: decides whether a chapter is locked.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovLockerInterceptor {
    boolean needLock(NovStory story, int chapterIndex);
}
