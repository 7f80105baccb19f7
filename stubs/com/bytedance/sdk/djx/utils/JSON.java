// Stand-in for com.bytedance.sdk.djx.utils.JSON of the Pangle content SDK: parses a reply body, or gives
// null for an empty or malformed one.
package com.bytedance.sdk.djx.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSON {
    private JSON() {
    }

    public static JSONObject build(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
