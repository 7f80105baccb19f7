/*
 * Binds the views of the item_book layout to typed fields. The layout is a ConstraintLayout that
 * holds a CardView cover, a check icon, four text views and a mask view. Inflating goes through
 * inflate, which ends in bind, or an existing tree is handed to bind directly. bind looks up seven
 * ids in a fixed order and builds the object only when all seven are found. Otherwise it throws,
 * naming the first missing id. Every field is final and set only in the constructor.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ItemBookBinding implements ViewBinding {
  /**
   * bind casts the incoming view to ConstraintLayout, so a root of another class fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardCover;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final TextView tvCoverTitle;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTagFinished;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so bind accepts any widget class with this id, where the other lookups
   * also require a specific class.
   */
  @NonNull
  public final View viewMask;

  /**
   * Private. Reached only from bind once every lookup has returned non-null.
   */
  private ItemBookBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardCover,
      @NonNull ImageView ivCheck, @NonNull TextView tvCoverTitle, @NonNull TextView tvProgress,
      @NonNull TextView tvTagFinished, @NonNull TextView tvTitle, @NonNull View viewMask) {
    this.rootView = rootView;
    this.cardCover = cardCover;
    this.ivCheck = ivCheck;
    this.tvCoverTitle = tvCoverTitle;
    this.tvProgress = tvProgress;
    this.tvTagFinished = tvTagFinished;
    this.tvTitle = tvTitle;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent lets the inflater derive layout params while false keeps it from attaching. The
    // addView below attaches instead and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its check, so breaking out leaves id on the first missing view. For
    // example, if tv_progress and view_mask are both absent, the exception names tv_progress.
    missingId: {
      id = R.id.card_cover;
      // Null when no view below rootView has this id. A view with the id but not a CardView fails
      // the implicit cast with ClassCastException.
      CardView cardCover = ViewBindings.findChildViewById(rootView, id);
      if (cardCover == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tv_cover_title;
      TextView tvCoverTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverTitle == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_tag_finished;
      TextView tvTagFinished = ViewBindings.findChildViewById(rootView, id);
      if (tvTagFinished == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      return new ItemBookBinding((ConstraintLayout) rootView, cardCover, ivCheck, tvCoverTitle,
          tvProgress, tvTagFinished, tvTitle, viewMask);
    }
    // Converts the failed int id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
