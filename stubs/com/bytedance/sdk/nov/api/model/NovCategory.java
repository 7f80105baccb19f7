// Stand-in for com.bytedance.sdk.nov.api.model.NovCategory of the Pangle novel SDK: a category and its
// sub-categories.
package com.bytedance.sdk.nov.api.model;

import java.util.List;

public class NovCategory {
    public int id;
    public String name;
    public List<NovCategory> children;
}
