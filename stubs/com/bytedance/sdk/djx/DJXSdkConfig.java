// Stand-in for com.bytedance.sdk.djx.DJXSdkConfig of the Pangle short-drama SDK: the init options.
package com.bytedance.sdk.djx;

public final class DJXSdkConfig {
    public final boolean debug;

    private DJXSdkConfig(boolean debug) {
        this.debug = debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DJXSdkConfig build() {
            return new DJXSdkConfig(debug);
        }
    }
}
