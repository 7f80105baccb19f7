// Stand-in for com.bytedance.sdk.nov.api.model.NovStory of the Pangle novel SDK: one book.
package com.bytedance.sdk.nov.api.model;

public class NovStory {
    public long id;
    public String title;
    public String author;
    public String coverImage;
    public String desc;
    public String content;
    public int categoryId;
    public String categoryName;
}
