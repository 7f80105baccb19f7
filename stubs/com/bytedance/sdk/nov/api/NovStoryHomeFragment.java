// Stand-in for the story home page of the Pangle novel SDK (NovSdk.factory().createStoryHome): a plain
// page driven by the SDK's home presenter (HomePresenter, whose code ships in the app): category buttons,
// then the feed or the chosen category's stories, each bound by the first item view that takes it. A tap
// opens the book in the reader with the reader config the page was given. Entering and leaving the
// page are reported through the SDK's EventReporter.
package com.bytedance.sdk.nov.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.core.business.view.rv.base.BaseViewHolder;
import com.bytedance.sdk.djx.core.business.view.rv.base.IMultiItemView;
import com.bytedance.sdk.djx.proguard2.home.CategoryContract;
import com.bytedance.sdk.djx.proguard2.home.HomePresenter;
import com.bytedance.sdk.djx.proguard2.home.RecommendItemView;
import com.bytedance.sdk.djx.proguard2.home.RecommendNoImgItemView;
import com.bytedance.sdk.djx.proguard2.story.EventReporter;
import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovLog;
import com.bytedance.sdk.nov.api.model.NovLogEvent;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovReaderConfig;
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;

import java.util.Arrays;
import java.util.List;

public class NovStoryHomeFragment extends Fragment implements CategoryContract.View {
    private NovWidgetHomeParams params = new NovWidgetHomeParams(new NovReaderConfig());
    private final HomePresenter presenter = new HomePresenter();
    private final List<IMultiItemView> itemViews = Arrays.asList(new RecommendItemView(), new RecommendNoImgItemView());
    private LinearLayout categoryBar;
    private LinearLayout list;
    private Button more;

    static NovStoryHomeFragment newInstance(NovWidgetHomeParams params) {
        NovStoryHomeFragment fragment = new NovStoryHomeFragment();
        fragment.params = params;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView bar = new HorizontalScrollView(inflater.getContext());
        categoryBar = new LinearLayout(inflater.getContext());
        bar.addView(categoryBar);
        root.addView(bar);
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        more = new Button(inflater.getContext());
        more.setText("加载更多");
        more.setVisibility(View.GONE);
        more.setOnClickListener(v -> presenter.loadFeed(false));
        column.addView(more);
        scroll.addView(column);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setParams(params);
        presenter.attachView(this);
        presenter.loadCategories();
        presenter.loadFeed(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.INSTANCE.reportEvent(new NovLog(NovLogEvent.ENTER_PAGE, null));
    }

    @Override
    public void onPause() {
        EventReporter.INSTANCE.reportEvent(new NovLog(NovLogEvent.STAY_PAGE, null));
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showCategories(List<NovCategory> categories) {
        categoryBar.removeAllViews();
        for (NovCategory category : categories) {
            Button button = new Button(requireContext());
            button.setText(category.name);
            button.setOnClickListener(v -> presenter.loadStories(category));
            categoryBar.addView(button);
        }
    }

    @Override
    public void showStories(List<NovStory> stories) {
        more.setVisibility(View.GONE);
        render(stories, false);
    }

    /** The presenter restarts at page 1 when refresh is true, so that list replaces the shown one. */
    @Override
    public void showFeed(boolean refresh, List<NovStory> stories) {
        render(stories, !refresh);
    }

    @Override
    public void showHasMore(boolean hasMore) {
        more.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    private void render(List<NovStory> stories, boolean append) {
        if (!append) {
            list.removeAllViews();
        }
        if (stories == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (NovStory story : stories) {
            int position = list.getChildCount();
            for (IMultiItemView itemView : itemViews) {
                if (!itemView.isForViewType(story, position)) {
                    continue;
                }
                View item = inflater.inflate((Integer) itemView.getItemViewLayoutId(), list, false);
                itemView.bindViewHolder(new BaseViewHolder(item), story, position);
                item.setOnClickListener(v -> NovSdk.factory().openReader(new NovWidgetReaderParams(story, params.readerConfig)));
                list.addView(item);
                break;
            }
        }
    }
}
