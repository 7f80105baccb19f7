/*
 * Binds the views of the item_history layout to typed fields. The root is a LinearLayout holding a
 * date header section and a book content section, each found by id. Both inflate methods end in
 * bind, and bind can also take an existing tree. bind looks up seven ids in a fixed order and
 * builds the object only when all are present. Otherwise it throws, naming the first missing one.
 * Fields are final and set once.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ItemHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout layoutBookContent;

  @NonNull
  public final LinearLayout layoutDateHeader;

  @NonNull
  public final TextView tvDateLabel;

  @NonNull
  public final TextView tvReadProgress;

  @NonNull
  public final TextView tvTitle;

  /**
   * Plain View type, so bind accepts any widget class that carries this id.
   */
  @NonNull
  public final View viewDivider;

  /**
   * Private. bind calls it only after each of the seven lookups has returned a view.
   */
  private ItemHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover,
      @NonNull LinearLayout layoutBookContent, @NonNull LinearLayout layoutDateHeader,
      @NonNull TextView tvDateLabel, @NonNull TextView tvReadProgress, @NonNull TextView tvTitle,
      @NonNull View viewDivider) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.layoutBookContent = layoutBookContent;
    this.layoutDateHeader = layoutDateHeader;
    this.tvDateLabel = tvDateLabel;
    this.tvReadProgress = tvReadProgress;
    this.tvTitle = tvTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that was passed to bind, typed as LinearLayout.
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build layout params for the root. addView below
    // attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes id before its null check, so after a break id names the first view not
    // found. Lookups after it are skipped.
    missingId: {
      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.layout_book_content;
      LinearLayout layoutBookContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutBookContent == null) {
        break missingId;
      }

      // Third in order. If layout_date_header and tv_date_label are both absent, the exception
      // names layout_date_header.
      id = R.id.layout_date_header;
      LinearLayout layoutDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateHeader == null) {
        break missingId;
      }

      id = R.id.tv_date_label;
      TextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLabel == null) {
        break missingId;
      }

      id = R.id.tv_read_progress;
      TextView tvReadProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvReadProgress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      return new ItemHistoryBinding((LinearLayout) rootView, ivCover, layoutBookContent,
          layoutDateHeader, tvDateLabel, tvReadProgress, tvTitle, viewDivider);
    }
    // Uses the resource name of the failed id, so the message names the view rather than an int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
