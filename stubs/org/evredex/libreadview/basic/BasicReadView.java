// Stand-in for org.evredex.libreadview.basic.BasicReadView (libreadview, a paged text reader library not
// on Maven Central). Small but working: it opens a book from a BookLoader (table of contents and
// chapters loaded off the main thread), lays the current chapter out into pages from the view's size,
// padding, text sizes and margins, turns pages and chapters, reports taps by region and page changes,
// and draws a header (chapter title) and footer (page / count). Chapter and page indices are 1-based.
package org.evredex.libreadview.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.evredex.libreadview.PageContainer;
import org.evredex.libreadview.data.Book;
import org.evredex.libreadview.data.BookNode;
import org.evredex.libreadview.data.Chapter;
import org.evredex.libreadview.load.BookLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasicReadView extends PageContainer {

    public interface OnClickRegionListener {
        /** Percentages 0..100 of the tap across and down the view; true when handled. */
        boolean onClickRegion(int xPercentage, int yPercentage);
    }

    public interface OnPageChangeListener {
        /** 1-based page indices within the chapter shown before and after the change. */
        void onPageChange(int oldPageIndex, int newPageIndex);
    }

    private static final int LAST_PAGE = -1;

    private static final class Line {
        final String text;
        final boolean title;
        final float baseline;
        final int offset;

        Line(String text, boolean title, float baseline, int offset) {
            this.text = text;
            this.title = title;
            this.baseline = baseline;
            this.offset = offset;
        }
    }

    private final TextPaint contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int pageBackgroundColor = Color.WHITE;
    private int pagePadding = 12;
    private int contentLineMargin = 8;
    private int contentParaMargin = 12;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BasicReadView-loader");
        t.setDaemon(true);
        return t;
    });

    private BookLoader loader;
    private final List<Chapter> chapters = new ArrayList<>();
    private final Set<Integer> loadedChapters = new HashSet<>();
    private final Set<Integer> loadingChapters = new HashSet<>();
    private int curChapIndex = 1;
    private int pendingPage = 1;
    private boolean chapterReady = false;
    private final List<List<Line>> pages = new ArrayList<>();
    private int openToken = 0;

    private OnClickRegionListener clickRegionListener;
    private OnPageChangeListener pageChangeListener;
    private PageView pageView;
    private float downX;
    private float downY;

    public BasicReadView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        contentPaint.setColor(Color.BLACK);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setFakeBoldText(true);
        infoPaint.setColor(Color.GRAY);
        contentPaint.setTextSize(sp(18f));
        titlePaint.setTextSize(sp(20f));
        infoPaint.setTextSize(sp(12f));
        setAdapter(new PageAdapter());
    }

    // ---------------------------------------------------------------- book

    /** Opens the book of the loader at a 1-based chapter and page. */
    public void openBook(BookLoader loader, int chapIndex, int pageIndex) {
        this.loader = loader;
        final int token = ++openToken;
        chapters.clear();
        loadedChapters.clear();
        loadingChapters.clear();
        curChapIndex = Math.max(1, chapIndex);
        pendingPage = Math.max(1, pageIndex);
        chapterReady = false;
        layoutPages();
        loadExecutor.execute(() -> {
            final Book toc = loader.initToc();
            mainHandler.post(() -> {
                if (token != openToken) return;
                for (BookNode node : toc.getBookNodes()) {
                    if (node instanceof Chapter) chapters.add((Chapter) node);
                }
                if (chapters.isEmpty()) return;
                showChapter(Math.min(curChapIndex, chapters.size()), pendingPage, null);
            });
        });
    }

    public int getCurChapIndex() {
        return curChapIndex;
    }

    /** While the chapter is still loading, the page it will open at. */
    public int getCurChapPageIndex() {
        return chapterReady ? getContainerPageIndex() + 1 : Math.max(1, pendingPage);
    }

    public int getCurChapPageCount() {
        return pages.size();
    }

    public String getChapTitle(int chapIndex) {
        return chapIndex >= 1 && chapIndex <= chapters.size() ? chapters.get(chapIndex - 1).title : "";
    }

    /** Goes to the first page of a 1-based chapter; false when there is no such chapter. */
    public boolean navigateToChapter(int chapIndex) {
        if (chapIndex < 1 || chapIndex > chapters.size()) return false;
        showChapter(chapIndex, 1, null);
        return true;
    }

    /** Next page, or the first page of the next chapter; false at the end of the book. */
    public boolean navigateToNextPage() {
        if (!chapterReady) return false;
        if (flipToNextPage()) return true;
        if (curChapIndex >= chapters.size()) return false;
        showChapter(curChapIndex + 1, 1, Boolean.TRUE);
        return true;
    }

    /** Previous page, or the last page of the previous chapter; false at the start of the book. */
    public boolean navigateToPrevPage() {
        if (!chapterReady) return false;
        if (flipToPrevPage()) return true;
        if (curChapIndex <= 1) return false;
        showChapter(curChapIndex - 1, LAST_PAGE, Boolean.FALSE);
        return true;
    }

    private void showChapter(int chapIndex, int page, Boolean forward) {
        int oldPage = getCurChapPageIndex();
        curChapIndex = chapIndex;
        pendingPage = page;
        chapterReady = loadedChapters.contains(chapIndex);
        layoutPages();
        if (forward != null && pageView != null) getPageEffect().onPageTurned(pageView, forward);
        if (pageChangeListener != null) pageChangeListener.onPageChange(oldPage, getCurChapPageIndex());
        if (!chapterReady) loadChapter(chapIndex);
    }

    private void loadChapter(final int chapIndex) {
        if (loader == null || !loadingChapters.add(chapIndex)) return;
        final int token = openToken;
        final BookLoader bookLoader = loader;
        final Chapter chapter = chapters.get(chapIndex - 1);
        loadExecutor.execute(() -> {
            Chapter loaded = bookLoader.loadChap(chapter);
            mainHandler.post(() -> {
                if (token != openToken) return;
                loadingChapters.remove(chapIndex);
                if (loaded != chapter) chapters.set(chapIndex - 1, loaded);
                loadedChapters.add(chapIndex);
                if (chapIndex == curChapIndex) {
                    chapterReady = true;
                    layoutPages();
                }
            });
        });
    }

    // ---------------------------------------------------------------- style

    public void setHeaderAndFooterTextColor(int color) {
        infoPaint.setColor(color);
        invalidatePage();
    }

    public void setContentTextColor(int color) {
        contentPaint.setColor(color);
        invalidatePage();
    }

    public void setTitleTextColor(int color) {
        titlePaint.setColor(color);
        invalidatePage();
    }

    public void setPageBackgroundColor(int color) {
        pageBackgroundColor = color;
        invalidatePage();
    }

    /** Padding around the page, in dp. */
    public void setPagePadding(int padding) {
        pagePadding = padding;
        relayoutKeepingPosition();
    }

    /** Content text size, in sp. */
    public void setContentTextSize(float size) {
        contentPaint.setTextSize(sp(size));
        relayoutKeepingPosition();
    }

    /** Chapter title text size, in sp. */
    public void setTitleTextSize(float size) {
        titlePaint.setTextSize(sp(size));
        relayoutKeepingPosition();
    }

    /** Space between the lines of a paragraph, in dp. */
    public void setContentLineMargin(int margin) {
        contentLineMargin = margin;
        relayoutKeepingPosition();
    }

    /** Space between paragraphs, in dp. */
    public void setContentParaMargin(int margin) {
        contentParaMargin = margin;
        relayoutKeepingPosition();
    }

    public void setOnClickRegionListener(OnClickRegionListener listener) {
        clickRegionListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayoutKeepingPosition();
    }

    private void relayoutKeepingPosition() {
        List<Line> page = pages.isEmpty() ? null : pages.get(Math.min(getContainerPageIndex(), pages.size() - 1));
        if (chapterReady && page != null && !page.isEmpty()) {
            int offset = page.get(0).offset;
            layoutPages();
            int target = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (!pages.get(i).isEmpty() && pages.get(i).get(0).offset <= offset) target = i;
            }
            pendingPage = target + 1;
            initPageIndex(target);
        } else {
            layoutPages();
        }
    }

    /** Splits the current chapter into pages and shows pendingPage of it (once it is loaded). */
    private void layoutPages() {
        pages.clear();
        Chapter chapter = curChapIndex >= 1 && curChapIndex <= chapters.size() ? chapters.get(curChapIndex - 1) : null;
        String title = chapter != null ? chapter.title : "";
        List<String> paragraphs = new ArrayList<>();
        if (!chapterReady) {
            paragraphs.add("加载中…");
        } else if (chapter != null) {
            paragraphs.addAll(chapter.getParagraphs());
        }
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            float pad = dp(pagePadding);
            float infoHeight = infoPaint.getFontSpacing() + dp(6);
            float top = pad + infoHeight;
            float bottom = height - pad - infoHeight;
            float avail = width - 2 * pad;
            List<Line> page = new ArrayList<>();
            float y = top;
            int offset = 0;
            List<String> blocks = new ArrayList<>();
            blocks.add(title);
            blocks.addAll(paragraphs);
            for (int b = 0; b < blocks.size(); b++) {
                boolean isTitle = b == 0;
                TextPaint paint = isTitle ? titlePaint : contentPaint;
                float lineHeight = paint.descent() - paint.ascent();
                for (String text : blocks.get(b).split("\n")) {
                    int start = 0;
                    do {
                        int n = text.isEmpty() ? 0 : Math.max(1, paint.breakText(text, start, text.length(), true, avail, null));
                        if (y + lineHeight > bottom && !page.isEmpty()) {
                            pages.add(page);
                            page = new ArrayList<>();
                            y = top;
                        }
                        page.add(new Line(text.substring(start, start + n), isTitle, y - paint.ascent(), offset + start));
                        y += lineHeight + dp(contentLineMargin);
                        start += n;
                    } while (start < text.length());
                    offset += text.length() + 1;
                }
                y += dp(isTitle ? contentParaMargin * 2 : contentParaMargin);
            }
            if (!page.isEmpty()) pages.add(page);
        }
        if (pages.isEmpty()) pages.add(new ArrayList<>());
        int target = !chapterReady ? 0 : pendingPage == LAST_PAGE ? pages.size() - 1 : Math.min(pendingPage, pages.size()) - 1;
        if (chapterReady && width > 0 && height > 0) pendingPage = target + 1;
        initPageIndex(target);
    }

    private void invalidatePage() {
        if (pageView != null) pageView.invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onContainerPageChanged(int oldPageIndex, int newPageIndex) {
        pendingPage = newPageIndex + 1;
        if (pageChangeListener != null) pageChangeListener.onPageChange(oldPageIndex + 1, newPageIndex + 1);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > dp(40) && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    if (dx < 0) navigateToNextPage(); else navigateToPrevPage();
                    return true;
                }
                int xPercentage = getWidth() > 0 ? (int) (event.getX() * 100 / getWidth()) : 50;
                int yPercentage = getHeight() > 0 ? (int) (event.getY() * 100 / getHeight()) : 50;
                boolean handled = clickRegionListener != null && clickRegionListener.onClickRegion(xPercentage, yPercentage);
                if (!handled) {
                    if (xPercentage < 30) navigateToPrevPage();
                    else if (xPercentage > 70) navigateToNextPage();
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ---------------------------------------------------------------- page view

    private final class PageAdapter extends Adapter<Holder> {
        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public Holder createContent(ViewGroup parent) {
            pageView = new PageView(parent.getContext());
            return new Holder(pageView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int pageIndex) {
            holder.page.pageIndex = pageIndex;
            holder.page.invalidate();
        }
    }

    private static final class Holder extends ViewHolder {
        final PageView page;

        Holder(PageView page) {
            super(page);
            this.page = page;
        }
    }

    private final class PageView extends View {
        int pageIndex = 0;

        PageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(pageBackgroundColor);
            if (pageIndex < 0 || pageIndex >= pages.size()) return;
            float pad = dp(pagePadding);
            canvas.drawText(getChapTitle(curChapIndex), pad, pad - infoPaint.ascent(), infoPaint);
            String footer = (pageIndex + 1) + "/" + pages.size();
            canvas.drawText(footer, getWidth() - pad - infoPaint.measureText(footer), getHeight() - pad - infoPaint.descent(), infoPaint);
            for (Line line : pages.get(pageIndex)) {
                canvas.drawText(line.text, pad, line.baseline, line.title ? titlePaint : contentPaint);
            }
        }
    }
}
