// Stand-in for the Pangle novel SDK's reader listener: told when the reader opens and closes a book.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovReaderListener {
    void onEnter(NovStory story);

    void onExit(NovStory story);
}
