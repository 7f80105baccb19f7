// Stand-in for com.bytedance.sdk.djx.core.business.view.rv.base.BaseViewHolder of the Pangle content
// SDK: sets texts, colours, backgrounds, visibility and images on the views of one list item.
package com.bytedance.sdk.djx.core.business.view.rv.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(int id, int color) {
        ((TextView) itemView.findViewById(id)).setTextColor(color);
        return this;
    }

    public BaseViewHolder setVisible(int id, boolean visible) {
        itemView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int id, int res) {
        itemView.findViewById(id).setBackgroundResource(res);
        return this;
    }

    public BaseViewHolder setImageUrl(int id, String url, int width, int height, int placeholder) {
        ImageView view = itemView.findViewById(id);
        Glide.with(view).load(url).override(width, height).placeholder(placeholder).into(view);
        return this;
    }
}
