// Stand-in for com.bytedance.sdk.nov.api.model.NovLogEvent of the Pangle novel SDK: the reported events.
package com.bytedance.sdk.nov.api.model;

public enum NovLogEvent {
    APP_ACTIVATE,
    CLIENT_SHOW,
    ENTER_PAGE,
    STAY_PAGE
}
