// Stand-in for com.bytedance.sdk.djx.core.business.view.rv.base.IMultiItemView of the Pangle content SDK:
// one item type of a multi-type list (its layout, which items it takes, how it binds them).
package com.bytedance.sdk.djx.core.business.view.rv.base;

public abstract class IMultiItemView {
    public abstract Object getItemViewLayoutId();

    public abstract boolean isForViewType(Object item, int position);

    public abstract void bindViewHolder(BaseViewHolder holder, Object item, int position);
}
