// Stand-in for com.bytedance.sdk.djx.model.DJXOthers of the Pangle content SDK: extra paging facts.
package com.bytedance.sdk.djx.model;

public class DJXOthers {
    public boolean hasMore;
}
