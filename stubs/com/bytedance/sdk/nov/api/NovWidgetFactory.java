// Stand-in for the widget factory of the Pangle novel SDK (NovSdk.factory()): opens the reader for a book
// and builds the story home page.
package com.bytedance.sdk.nov.api;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;

public final class NovWidgetFactory {
    public void openReader(NovWidgetReaderParams params) {
        Context context = DJXSdk.getContext();
        if (context == null) {
            Log.w("NovSdk", "openReader before DJXSdk.init");
            return;
        }
        NovSdk.service().addHistory(params.story);
        NovReaderActivity.open(context, params);
    }

    public NovWidget createStoryHome(NovWidgetHomeParams params) {
        return new NovWidget(NovStoryHomeFragment.newInstance(params));
    }
}
