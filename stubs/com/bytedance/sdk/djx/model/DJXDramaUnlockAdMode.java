// Stand-in for com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode of the Pangle short-drama SDK.
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_COMMON
}
