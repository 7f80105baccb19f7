// Stand-in for com.bytedance.sdk.dp.DPSdkConfig of the Pangle video-feed SDK: the init options.
package com.bytedance.sdk.dp;

public final class DPSdkConfig {
    public static final class Builder {
        public Builder debug(boolean debug) {
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig();
        }
    }
}
