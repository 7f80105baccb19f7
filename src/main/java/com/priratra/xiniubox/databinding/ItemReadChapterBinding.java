/*
 * Binds the item_read_chapter layout, a LinearLayout root with a title TextView and a content
 * TextView, and exposes them as final fields. The inflate overloads inflate the layout and hand
 * the root to bind. bind looks up each child by id in turn and either returns a filled binding or
 * throws, naming the first id it could not find.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ItemReadChapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChapterContent;

  @NonNull
  public final TextView tvChapterTitle;

  private ItemReadChapterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvChapterContent, @NonNull TextView tvChapterTitle) {
    this.rootView = rootView;
    this.tvChapterContent = tvChapterContent;
    this.tvChapterTitle = tvChapterTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReadChapterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root takes no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReadChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_read_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReadChapterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Content is looked up before title. If both are missing, the exception reports the content
      // id, because id still holds it when the block is left.
      id = R.id.tvChapterContent;
      TextView tvChapterContent = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterContent == null) {
        break missingId;
      }

      id = R.id.tvChapterTitle;
      TextView tvChapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterTitle == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. A root of another type passed to bind fails
      // here with a ClassCastException.
      return new ItemReadChapterBinding((LinearLayout) rootView, tvChapterContent,
          tvChapterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
