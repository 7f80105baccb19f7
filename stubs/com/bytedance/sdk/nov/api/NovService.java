// Stand-in for the data service of the Pangle novel SDK (NovSdk.service()). Story search goes through the
// app's own StoryApi to the content API; history holds the books opened in the reader and favourites the
// books added from the reader's menu (this process only), newest first.
package com.bytedance.sdk.nov.api;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.proguard2.story.StoryApi;
import com.bytedance.sdk.nov.api.model.NovStory;

import java.util.ArrayList;
import java.util.List;

public final class NovService {
    private final List<NovStory> history = new ArrayList<>();
    private final List<NovStory> favorites = new ArrayList<>();

    public void searchStory(String keyword, boolean exactMatch, int page, int pageSize, INovCallback<List<NovStory>> callback) {
        StoryApi.INSTANCE.searchStories(keyword, exactMatch, page, pageSize, callback);
    }

    public void getStoryHistory(int page, int pageSize, INovCallback<List<NovStory>> callback) {
        answerPage(history, page, pageSize, callback);
    }

    public void getStoryFavorite(int page, int pageSize, INovCallback<List<NovStory>> callback) {
        answerPage(favorites, page, pageSize, callback);
    }

    synchronized void addHistory(NovStory story) {
        add(history, story);
    }

    synchronized void addFavorite(NovStory story) {
        add(favorites, story);
    }

    private static void add(List<NovStory> list, NovStory story) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).id == story.id) {
                list.remove(i);
            }
        }
        list.add(0, story);
    }

    private synchronized void answerPage(List<NovStory> list, int page, int pageSize, INovCallback<List<NovStory>> callback) {
        int from = Math.max(0, (page - 1) * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        List<NovStory> data = from < to ? new ArrayList<>(list.subList(from, to)) : new ArrayList<>();
        DJXOthers others = new DJXOthers();
        others.hasMore = to < list.size();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(data, others));
    }
}
