// Stand-in for org.evredex.libreadview.AbstractPageContainer (libreadview, a paged text reader library
// not on Maven Central), the base of the committed PageContainer: a FrameLayout that shows one page at a
// time, made by an Adapter and bound to the current page index, and turns pages with a PageEffect.
package org.evredex.libreadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.evredex.libreadview.turning.PageEffect;

public abstract class AbstractPageContainer extends FrameLayout {

    /** Makes the page view once and binds it to each page index. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private AbstractPageContainer container;

        public abstract int getItemCount();

        /** Creates the holder of the page view; PageContainer first shows the view it holds. */
        public abstract VH createContent(ViewGroup parent);

        public abstract void onBindViewHolder(VH holder, int pageIndex);

        public void notifyDataSetChanged() {
            if (container != null) container.refreshPage();
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private Adapter<? extends ViewHolder> innerAdapter;
    private ViewHolder holder;
    private int containerPageIndex = 0;
    private PageEffect pageEffect = new PageEffect(PageEffect.NONE);

    public AbstractPageContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Adapter<? extends ViewHolder> getInnerAdapter() {
        return innerAdapter;
    }

    public void setInnerAdapter(Adapter<? extends ViewHolder> adapter) {
        if (innerAdapter != null) innerAdapter.container = null;
        innerAdapter = adapter;
        adapter.container = this;
        if (holder != null) removeView(holder.itemView);
        holder = null;
        refreshPage();
    }

    /** Sets the page shown by the next refresh (notifyDataSetChanged). */
    public void initContainerPageIndex(int pageIndex) {
        containerPageIndex = pageIndex;
    }

    public int getContainerPageIndex() {
        return containerPageIndex;
    }

    public void setPageEffect(PageEffect effect) {
        pageEffect = effect;
    }

    public PageEffect getPageEffect() {
        return pageEffect;
    }

    /** Turns to the next page of the adapter; false when on its last page. */
    public boolean flipToNextPage() {
        return flipTo(containerPageIndex + 1, true);
    }

    /** Turns to the previous page of the adapter; false when on its first page. */
    public boolean flipToPrevPage() {
        return flipTo(containerPageIndex - 1, false);
    }

    private boolean flipTo(int pageIndex, boolean forward) {
        if (innerAdapter == null || pageIndex < 0 || pageIndex >= innerAdapter.getItemCount()) return false;
        int old = containerPageIndex;
        containerPageIndex = pageIndex;
        refreshPage();
        if (holder != null) pageEffect.onPageTurned(holder.itemView, forward);
        onContainerPageChanged(old, pageIndex);
        return true;
    }

    /** Called after a page turn with the old and new page index. */
    protected void onContainerPageChanged(int oldPageIndex, int newPageIndex) {
    }

    @SuppressWarnings("unchecked")
    private void refreshPage() {
        if (innerAdapter == null) return;
        Adapter<ViewHolder> adapter = (Adapter<ViewHolder>) innerAdapter;
        if (holder == null) {
            holder = adapter.createContent(this);
            addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = adapter.getItemCount();
        if (containerPageIndex >= count) containerPageIndex = count - 1;
        if (containerPageIndex < 0) containerPageIndex = 0;
        if (count > 0) adapter.onBindViewHolder(holder, containerPageIndex);
    }
}
