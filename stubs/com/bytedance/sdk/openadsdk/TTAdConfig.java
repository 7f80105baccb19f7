// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): plain, no real ads.
package com.bytedance.sdk.openadsdk;

/**
 * Setters ignore their arguments here; the real SDK builder keeps them.
 */
public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
