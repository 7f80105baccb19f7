// Stand-in for the Pangle novel SDK's custom menu dialog provider: the content of the reader's menu.
package com.bytedance.sdk.nov.api.iface;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovMenuDialogViewProvider {
    View createMenuView(Context context, NovStory story);
}
