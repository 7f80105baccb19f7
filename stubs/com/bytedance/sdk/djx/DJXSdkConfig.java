// Stand-in for com.bytedance.sdk.djx.DJXSdkConfig of the Pangle short-drama SDK: the init options.
package com.bytedance.sdk.djx;

public final class DJXSdkConfig {
    public static final class Builder {
        /**
         * The flag is dropped here; the real builder keeps it for debug logging.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public DJXSdkConfig build() {
            return new DJXSdkConfig();
        }
    }
}
