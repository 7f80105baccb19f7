/*
 * Binds the layout_floating_listen layout, whose FrameLayout root holds a mini CardView and a full
 * CardView, their icons, a close ImageView and a text view. bind looks up six children by id. It
 * takes the seventh field, flFloatingRoot, from the root view itself, so that field and getRoot
 * return the same FrameLayout. Both inflate overloads go through bind, which throws a
 * NullPointerException naming the first id it does not find.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class LayoutFloatingListenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnFloatingClose;

  @NonNull
  public final CardView cvFloatingFull;

  @NonNull
  public final CardView cvFloatingMini;

  /**
   * Refers to the same FrameLayout as rootView. bind sets it by casting the root, not by looking
   * it up.
   */
  @NonNull
  public final FrameLayout flFloatingRoot;

  @NonNull
  public final ImageView ivFullIcon;

  @NonNull
  public final ImageView ivMiniIcon;

  @NonNull
  public final TextView tvFloatingText;

  private LayoutFloatingListenBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnFloatingClose, @NonNull CardView cvFloatingFull,
      @NonNull CardView cvFloatingMini, @NonNull FrameLayout flFloatingRoot,
      @NonNull ImageView ivFullIcon, @NonNull ImageView ivMiniIcon,
      @NonNull TextView tvFloatingText) {
    this.rootView = rootView;
    this.btnFloatingClose = btnFloatingClose;
    this.cvFloatingFull = cvFloatingFull;
    this.cvFloatingMini = cvFloatingMini;
    this.flFloatingRoot = flFloatingRoot;
    this.ivFullIcon = ivFullIcon;
    this.ivMiniIcon = ivMiniIcon;
    this.tvFloatingText = tvFloatingText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingListenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingListenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for its layout parameters. Attaching is done by addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_floating_listen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingListenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is updated before each lookup so that, after a break, it holds the id of the view that
      // was not found.
      id = R.id.btnFloatingClose;
      ImageView btnFloatingClose = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingClose == null) {
        break missingId;
      }

      id = R.id.cvFloatingFull;
      CardView cvFloatingFull = ViewBindings.findChildViewById(rootView, id);
      if (cvFloatingFull == null) {
        break missingId;
      }

      id = R.id.cvFloatingMini;
      CardView cvFloatingMini = ViewBindings.findChildViewById(rootView, id);
      if (cvFloatingMini == null) {
        break missingId;
      }

      // The root is cast, not looked up, and id is left unchanged here. If rootView is not a
      // FrameLayout, this cast throws a ClassCastException before the three remaining lookups run.
      FrameLayout flFloatingRoot = (FrameLayout) rootView;

      id = R.id.ivFullIcon;
      ImageView ivFullIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFullIcon == null) {
        break missingId;
      }

      id = R.id.ivMiniIcon;
      ImageView ivMiniIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMiniIcon == null) {
        break missingId;
      }

      id = R.id.tvFloatingText;
      TextView tvFloatingText = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingText == null) {
        break missingId;
      }

      // rootView is cast a second time here. Both casts yield the same object, which is stored as
      // both rootView and flFloatingRoot.
      return new LayoutFloatingListenBinding((FrameLayout) rootView, btnFloatingClose,
          cvFloatingFull, cvFloatingMini, flFloatingRoot, ivFullIcon, ivMiniIcon, tvFloatingText);
    }
    // This line is reached only through a break, so id always holds the id of a failed lookup
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
