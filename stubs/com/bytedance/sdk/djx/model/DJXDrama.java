// Stand-in for com.bytedance.sdk.djx.model.DJXDrama of the Pangle short-drama SDK: one drama.
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public long id;
    public String title;
    public int index;
    public int levelLabel;
    public long createTime;
}
