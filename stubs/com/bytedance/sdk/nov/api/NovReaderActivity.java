// Stand-in for the reader page of the Pangle novel SDK (not served by any registry; the real SDK brings it
// through its manifest). A plain reader: each chapter's title and paragraphs, asked of the content API
// through NetBuilder and laid out with the reader config it was given; "上一章" stops at chapter 1 and
// turning past the last chapter tells the reader so. It asks the config's locker interceptor whether a
// chapter is locked and shows the custom locker view; unlocking goes to the app's unlock listener in
// MODE_CUSTOM (the SDK's own reward ad is not shown here); it places the middle-line, middle-page and banner
// ad views from the app's providers, shows the app's menu view, and tells the reader listener when a book is
// entered and left. Its footer is a PageView drawn by the SDK's BatteryPageDecorator (progress in the
// chapter, time, battery).
package com.bytedance.sdk.nov.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.djx.net.api.ErrCode;
import com.bytedance.sdk.djx.net.cb.NetCallback;
import com.bytedance.sdk.djx.net.req.NetBuilder;
import com.bytedance.sdk.djx.net.req.NetResponse;
import com.bytedance.sdk.djx.proguard2.callback.StoryFeedClient;
import com.bytedance.sdk.djx.proguard2.page.PageData;
import com.bytedance.sdk.djx.utils.JSON;
import com.bytedance.sdk.nov.api.iface.INovMiddleLineAdProvider;
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovReaderConfig;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.bytedance.sdk.nov.api.widget.AbsNovBannerView;
import com.bytedance.sdk.nov.api.widget.AbsNovLineView;
import com.bytedance.sdk.nov.api.widget.AbsNovPageView;
import com.bytedance.sdk.nov.core.reader.depend.BatteryPageDecorator;
import com.dragon.reader.lib.widget.PageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class NovReaderActivity extends Activity {
    private static NovWidgetReaderParams pending;
    private static final Set<String> UNLOCKED = new HashSet<>();

    private NovStory story;
    private NovReaderConfig config;
    private LinearLayout page;
    private ScrollView scroll;
    private int chapter = 1;
    private int turns;
    private final BatteryPageDecorator decorator = new BatteryPageDecorator();

    static void open(Context context, NovWidgetReaderParams params) {
        pending = params;
        Intent intent = new Intent(context, NovReaderActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NovWidgetReaderParams params = pending;
        if (params == null || params.story == null) {
            finish();
            return;
        }
        story = params.story;
        config = params.readerConfig != null ? params.readerConfig : new NovReaderConfig();

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        column.addView(text(story.title + "  " + (story.author == null ? "" : story.author), 4));

        scroll = new ScrollView(this);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(page);
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        PageView footer = footer();
        column.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (24 * getResources().getDisplayMetrics().density)));
        scroll.getViewTreeObserver().addOnScrollChangedListener(footer::invalidate);

        LinearLayout bar = new LinearLayout(this);
        bar.addView(button("上一章", v -> turnTo(chapter - 1)));
        bar.addView(button("菜单", v -> showMenu()));
        bar.addView(button("下一章", v -> turnTo(chapter + 1)));
        column.addView(bar);

        if (config.bannerViewAdProvider != null) {
            AbsNovBannerView banner = config.bannerViewAdProvider.createBannerView();
            if (banner != null) {
                banner.updateByTheme(Color.WHITE);
                column.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        banner.getRealMeasureHeight()));
            }
        }
        setContentView(column);
        if (config.readerListener != null) {
            config.readerListener.onEnter(story);
        }
        load(1, data -> showChapter(1, data));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (story != null && config.readerListener != null) {
            config.readerListener.onExit(story);
        }
    }

    private PageView footer() {
        PageView footer = new PageView(this) {
            private final Paint paint = new Paint();
            private final Rect rect = new Rect();

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                decorator.onAttach(this);
            }

            @Override
            protected void onDetachedFromWindow() {
                decorator.onDetach(this);
                super.onDetachedFromWindow();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                Rect pageRect = new Rect(0, 0, scroll.getWidth(), scroll.getHeight());
                decorator.onAdjustPageRect(this, pageRect);
                // The decorator shortens a page's rect once; the space it reserves stays at the bottom.
                if (pageRect.bottom < scroll.getHeight()) {
                    scroll.setPadding(0, 0, 0, scroll.getHeight() - pageRect.bottom);
                }
                rect.set(24, 0, getWidth() - 24, getHeight());
                decorator.getDecorRect().set(rect);
                decorator.onLayoutDecoration(this);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                decorator.onDrawDecoration(currentPage(), canvas, rect, this, paint);
            }
        };
        footer.setWillNotDraw(false);
        return footer;
    }

    /** The screenful of the chapter shown, as a page of the chapter's screenfuls. */
    private PageData currentPage() {
        int viewport = Math.max(1, scroll.getHeight());
        int count = Math.max(1, (page.getHeight() + viewport - 1) / viewport);
        return new PageData(Math.min(count - 1, scroll.getScrollY() / viewport), count);
    }

    private void turnTo(int target) {
        if (target < 1) {
            return;
        }
        load(target, data -> {
            turns++;
            INovMiddlePageAdProvider provider = config.middlePageAdProvider;
            if (provider != null && provider.getInterval() > 0 && turns % provider.getInterval() == 0) {
                AbsNovPageView ad = provider.createPageView();
                if (ad != null) {
                    page.removeAllViews();
                    ad.updateByTheme(Color.WHITE);
                    page.addView(ad);
                    page.addView(button("继续阅读", v -> showChapter(target, data)));
                    return;
                }
            }
            showChapter(target, data);
        });
    }

    /** Asks the content API for one chapter; past the last one, tells the reader so. */
    private void load(int index, Consumer<JSONObject> then) {
        NetBuilder.get(StoryFeedClient.API_HOST + "/api/story/chapter")
                .param("story_id", story.id)
                .param("chapter_index", index)
                .go(new NetCallback<String>() {
                    @Override
                    public void onNetSuccess(NetBuilder<? extends NetBuilder<?>> net, NetResponse<String> rsp) {
                        JSONObject json = JSON.build(rsp.data);
                        int code = json == null ? -3 : json.optInt("code", -1);
                        if (code != 0) {
                            onNetError(net, code, null, null);
                        } else {
                            then.accept(json.optJSONObject("data"));
                        }
                    }

                    @Override
                    public void onNetError(NetBuilder<? extends NetBuilder<?>> net, int code, String msg, Throwable t) {
                        Toast.makeText(NovReaderActivity.this, code == 1005 ? "已是最后一章" : ErrCode.msg(code),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showChapter(int index, JSONObject data) {
        chapter = index;
        page.removeAllViews();
        scroll.scrollTo(0, 0);
        page.addView(text(data.optString("title"), 2));
        if (config.lockerInterceptor != null && !UNLOCKED.contains(story.id + "#" + index)
                && config.lockerInterceptor.needLock(story, index)) {
            Runnable unlock = () -> unlock(index, data);
            View locker = config.customLockerViewProvider != null
                    ? config.customLockerViewProvider.createLockerView(this, story, unlock) : null;
            page.addView(locker != null ? locker : button("解锁本章", v -> unlock.run()));
            return;
        }
        JSONArray lines = data.optJSONArray("paragraphs");
        INovMiddleLineAdProvider provider = config.middleLineAdProvider;
        for (int i = 0; i < lines.length(); i++) {
            page.addView(text(lines.optString(i), 0));
            int line = i + 1;
            if (provider != null && line >= provider.getStartLine()
                    && (line - provider.getStartLine()) % Math.max(1, provider.getInterval()) == 0) {
                AbsNovLineView ad = provider.createLineView();
                if (ad != null) {
                    ad.updateByTheme(Color.WHITE);
                    page.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ad.getRealMeasureHeight()));
                }
            }
        }
    }

    private void unlock(int index, JSONObject data) {
        String key = story.id + "#" + index;
        INovUnlockListener listener = config.unlockListener;
        // Outside MODE_CUSTOM, or with no unlock listener, this stub unlocks the chapter at once,
        // whereas the SDK shows its own reward ad first.
        if (config.rewardAdMode != NovReaderConfig.NovRewardAdMode.MODE_CUSTOM || listener == null) {
            UNLOCKED.add(key);
            showChapter(index, data);
            return;
        }
        listener.onUnlock(story, index, new INovUnlockListener.Callback() {
            @Override
            public void onSuccess() {
                UNLOCKED.add(key);
                if (!isFinishing() && chapter == index) {
                    showChapter(index, data);
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(NovReaderActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMenu() {
        View menu = config.customMenuDialogViewProvider != null
                ? config.customMenuDialogViewProvider.createMenuView(this, story) : null;
        new AlertDialog.Builder(this)
                .setTitle(story.title)
                .setView(menu)
                .setPositiveButton("加入书架", (d, w) -> {
                    NovSdk.service().addFavorite(story);
                    Toast.makeText(this, "已加入书架", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("退出阅读", (d, w) -> finish())
                .show();
    }

    private TextView text(String value, int extraSp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.BLACK);
        int size = config.defaultTextSize > 0 ? config.defaultTextSize : 18;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + extraSp);
        view.setPadding(24, 12, 24, 12);
        return view;
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }
}
