/*
 * Binds the views of the item_bookshelf layout, whose root is a LinearLayout, to typed fields.
 * These are a cover and a check icon, five text views and a mask view. The inflate methods inflate
 * the layout and give the tree to bind, and bind can also be called on an existing tree. bind
 * looks up eight ids in a fixed order and either builds the object or throws for the first id with
 * no view. Nothing in the object changes after construction.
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

public final class ItemBookshelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvCurrentChapter;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTagFinished;

  @NonNull
  public final TextView tvTitle;

  /**
   * Declared as plain View, so any widget class carrying this id satisfies bind.
   */
  @NonNull
  public final View viewMask;

  /**
   * Private. Instances come only from bind, after all eight lookups have succeeded.
   */
  private ItemBookshelfBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivCover, @NonNull TextView tvAuthor, @NonNull TextView tvCurrentChapter,
      @NonNull TextView tvProgress, @NonNull TextView tvTagFinished, @NonNull TextView tvTitle,
      @NonNull View viewMask) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivCover = ivCover;
    this.tvAuthor = tvAuthor;
    this.tvCurrentChapter = tvCurrentChapter;
    this.tvProgress = tvProgress;
    this.tvTagFinished = tvTagFinished;
    this.tvTitle = tvTitle;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root given to bind, narrowed to LinearLayout from the View that ViewBinding
    // declares.
    return rootView;
  }

  @NonNull
  public static ItemBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root carries no container layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only to derive layout params for the root. When attachToParent is true the
    // addView below attaches it, and parent must be non-null then.
    View root = inflater.inflate(R.layout.item_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookshelfBinding bind(@NonNull View rootView) {
    int id;
    // The break skips the constructor and reaches the throw with id set to the first lookup that
    // returned null.
    missingId: {
      id = R.id.iv_check;
      // A view with this id but of another class than ImageView fails the implicit cast with
      // ClassCastException rather than returning null.
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      // Checked fourth, after tv_author. If tv_current_chapter and tv_title are both missing, the
      // exception names tv_current_chapter.
      id = R.id.tv_current_chapter;
      TextView tvCurrentChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentChapter == null) {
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

      return new ItemBookshelfBinding((LinearLayout) rootView, ivCheck, ivCover, tvAuthor,
          tvCurrentChapter, tvProgress, tvTagFinished, tvTitle, viewMask);
    }
    // getResourceName turns the int id into the resource's full name, so the message identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
