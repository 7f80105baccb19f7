/*
 * Wraps the activity_listen_settings layout, binding only two child views, an ImageButton and a
 * LinearLayout, under a ConstraintLayout root. inflate and bind follow the same path as the other
 * bindings: inflate unattached, optionally attach, then look up btn_back and top_bar in that order
 * and throw naming the first missing id.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ActivityListenSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An ImageButton here, while btn_back binds as an ImageView in the link browser and listen
   * bindings; ids are shared app-wide, but each bind searches only its own root, so the types need
   * not agree.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout topBar;

  private ActivityListenSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_listen_settings, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListenSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names it in the error.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new ActivityListenSettingsBinding((ConstraintLayout) rootView, btnBack, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
