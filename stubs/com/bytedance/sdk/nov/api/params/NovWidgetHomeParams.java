// Stand-in for com.bytedance.sdk.nov.api.params.NovWidgetHomeParams of the Pangle novel SDK.
package com.bytedance.sdk.nov.api.params;

public class NovWidgetHomeParams {
    public final NovReaderConfig readerConfig;
    public int recPageSize = 9;

    public NovWidgetHomeParams(NovReaderConfig readerConfig) {
        this.readerConfig = readerConfig;
    }
}
