// Stand-in for the Pangle novel SDK's custom locker view provider: the view shown on a locked chapter;
// it runs unlock to start unlocking.
package com.bytedance.sdk.nov.api.iface;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovLockerViewProvider {
    View createLockerView(Context context, NovStory story, Runnable unlock);
}
