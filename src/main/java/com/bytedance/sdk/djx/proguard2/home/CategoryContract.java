package com.bytedance.sdk.djx.proguard2.home;

import android.content.Context;

import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovStory;

import java.util.List;

/**
 * 书城首页：分类、分类书籍与信息流
 */
public interface CategoryContract {

    interface View {
        Context getContext();

        void showCategories(List<NovCategory> categories);

        void showStories(List<NovStory> stories);

        void showFeed(boolean loadMore, List<NovStory> stories);

        void showHasMore(boolean hasMore);
    }

    interface Presenter {
        void loadCategories();

        void loadStories(NovCategory category);

        void loadFeed(boolean loadMore);
    }
}
