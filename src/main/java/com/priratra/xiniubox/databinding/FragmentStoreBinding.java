/*
 * Connects the views of the fragment_store layout to typed fields so callers can use them without
 * their own lookups. Both inflate methods end in bind, and a caller can also pass an already
 * inflated tree straight to bind. bind looks up ten child views by id in a fixed order and builds
 * the object only when every one is found. Otherwise it throws, naming the first id that was
 * absent. The fields are final, so they never change after construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class FragmentStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBannerActionBg;

  @NonNull
  public final TextView btnViewAll;

  @NonNull
  public final ImageView ivBannerBookCover;

  @NonNull
  public final ImageView ivStoreBannerBg;

  @NonNull
  public final LinearLayout layoutStoreContentContainer;

  @NonNull
  public final LinearLayout layoutStoreHeader;

  @NonNull
  public final LinearLayout layoutStoreTabs;

  @NonNull
  public final TextView tabStoreFeatured;

  @NonNull
  public final TextView tvBannerSubtitle;

  @NonNull
  public final TextView tvBannerTitle;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private FragmentStoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBannerActionBg, @NonNull TextView btnViewAll,
      @NonNull ImageView ivBannerBookCover, @NonNull ImageView ivStoreBannerBg,
      @NonNull LinearLayout layoutStoreContentContainer, @NonNull LinearLayout layoutStoreHeader,
      @NonNull LinearLayout layoutStoreTabs, @NonNull TextView tabStoreFeatured,
      @NonNull TextView tvBannerSubtitle, @NonNull TextView tvBannerTitle) {
    this.rootView = rootView;
    this.btnBannerActionBg = btnBannerActionBg;
    this.btnViewAll = btnViewAll;
    this.ivBannerBookCover = ivBannerBookCover;
    this.ivStoreBannerBg = ivStoreBannerBg;
    this.layoutStoreContentContainer = layoutStoreContentContainer;
    this.layoutStoreHeader = layoutStoreHeader;
    this.layoutStoreTabs = layoutStoreTabs;
    this.tabStoreFeatured = tabStoreFeatured;
    this.tvBannerSubtitle = tvBannerSubtitle;
    this.tvBannerTitle = tvBannerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, typed as ConstraintLayout rather than the plain View the
    // ViewBinding interface requires.
    return rootView;
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // without adding it; the next step does the attaching. A true attachToParent needs a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before its check, so a break leaves id holding the first id whose
    // view was not found. Later ids are never looked up.
    missingId: {
      id = R.id.btn_banner_action_bg;
      // findChildViewById searches the views below rootView and yields null when none has the id.
      // A view with the id but of another class fails the cast to ImageView here instead.
      ImageView btnBannerActionBg = ViewBindings.findChildViewById(rootView, id);
      if (btnBannerActionBg == null) {
        break missingId;
      }

      id = R.id.btn_view_all;
      TextView btnViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAll == null) {
        break missingId;
      }

      id = R.id.iv_banner_book_cover;
      ImageView ivBannerBookCover = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerBookCover == null) {
        break missingId;
      }

      id = R.id.iv_store_banner_bg;
      ImageView ivStoreBannerBg = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreBannerBg == null) {
        break missingId;
      }

      id = R.id.layout_store_content_container;
      LinearLayout layoutStoreContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutStoreContentContainer == null) {
        break missingId;
      }

      id = R.id.layout_store_header;
      LinearLayout layoutStoreHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutStoreHeader == null) {
        break missingId;
      }

      id = R.id.layout_store_tabs;
      LinearLayout layoutStoreTabs = ViewBindings.findChildViewById(rootView, id);
      if (layoutStoreTabs == null) {
        break missingId;
      }

      id = R.id.tab_store_featured;
      TextView tabStoreFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tabStoreFeatured == null) {
        break missingId;
      }

      id = R.id.tv_banner_subtitle;
      TextView tvBannerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_banner_title;
      TextView tvBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerTitle == null) {
        break missingId;
      }

      return new FragmentStoreBinding((ConstraintLayout) rootView, btnBannerActionBg, btnViewAll,
          ivBannerBookCover, ivStoreBannerBg, layoutStoreContentContainer, layoutStoreHeader,
          layoutStoreTabs, tabStoreFeatured, tvBannerSubtitle, tvBannerTitle);
    }
    // Turns the int id into its full resource name, which ends in id/btn_view_all when that lookup
    // failed. The message then names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
