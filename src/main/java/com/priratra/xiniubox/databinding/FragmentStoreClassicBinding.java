/*
 * Connects the views of the fragment_store_classic layout to typed fields. It covers the same
 * banner, header and content views as the plain store binding, plus two more tab views. The
 * inflate methods inflate the layout and hand the tree to bind. bind checks twelve ids in a fixed
 * order and either builds the object or throws for the first one that is missing. Every field,
 * including the private root, is set once in the constructor and never reassigned.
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

public final class FragmentStoreClassicBinding implements ViewBinding {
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

  /**
   * Looked up between layout_store_tabs and tab_store_featured, so its absence is reported ahead
   * of any later missing tab.
   */
  @NonNull
  public final TextView tabStoreBoy;

  @NonNull
  public final TextView tabStoreFeatured;

  @NonNull
  public final TextView tabStoreGirl;

  @NonNull
  public final TextView tvBannerSubtitle;

  @NonNull
  public final TextView tvBannerTitle;

  /**
   * Private. The only caller is bind, after all twelve lookups have returned non-null views.
   */
  private FragmentStoreClassicBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBannerActionBg, @NonNull TextView btnViewAll,
      @NonNull ImageView ivBannerBookCover, @NonNull ImageView ivStoreBannerBg,
      @NonNull LinearLayout layoutStoreContentContainer, @NonNull LinearLayout layoutStoreHeader,
      @NonNull LinearLayout layoutStoreTabs, @NonNull TextView tabStoreBoy,
      @NonNull TextView tabStoreFeatured, @NonNull TextView tabStoreGirl,
      @NonNull TextView tvBannerSubtitle, @NonNull TextView tvBannerTitle) {
    this.rootView = rootView;
    this.btnBannerActionBg = btnBannerActionBg;
    this.btnViewAll = btnViewAll;
    this.ivBannerBookCover = ivBannerBookCover;
    this.ivStoreBannerBg = ivStoreBannerBg;
    this.layoutStoreContentContainer = layoutStoreContentContainer;
    this.layoutStoreHeader = layoutStoreHeader;
    this.layoutStoreTabs = layoutStoreTabs;
    this.tabStoreBoy = tabStoreBoy;
    this.tabStoreFeatured = tabStoreFeatured;
    this.tabStoreGirl = tabStoreGirl;
    this.tvBannerSubtitle = tvBannerSubtitle;
    this.tvBannerTitle = tvBannerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives back the root passed to bind, narrowed from the View that ViewBinding declares to
    // ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentStoreClassicBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false, so the returned root
    // has no parent and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to derive layout params for the root and is told not to
    // attach. When attachToParent is true, the addView below does the attaching, and parent must
    // not be null then.
    View root = inflater.inflate(R.layout.fragment_store_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreClassicBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labelled block skips the constructor and lands on the throw. id keeps
    // the value set just before the failed check.
    missingId: {
      id = R.id.btn_banner_action_bg;
      // Null means no view below rootView has this id. A view with the id but of a class other
      // than ImageView fails the implicit cast with ClassCastException.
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

      // Example of the fixed order: if both tab_store_boy and tab_store_girl are absent, the break
      // happens here, so the message names tab_store_boy and the girl tab is never looked up.
      id = R.id.tab_store_boy;
      TextView tabStoreBoy = ViewBindings.findChildViewById(rootView, id);
      if (tabStoreBoy == null) {
        break missingId;
      }

      id = R.id.tab_store_featured;
      TextView tabStoreFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tabStoreFeatured == null) {
        break missingId;
      }

      id = R.id.tab_store_girl;
      TextView tabStoreGirl = ViewBindings.findChildViewById(rootView, id);
      if (tabStoreGirl == null) {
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

      return new FragmentStoreClassicBinding((ConstraintLayout) rootView, btnBannerActionBg,
          btnViewAll, ivBannerBookCover, ivStoreBannerBg, layoutStoreContentContainer,
          layoutStoreHeader, layoutStoreTabs, tabStoreBoy, tabStoreFeatured, tabStoreGirl,
          tvBannerSubtitle, tvBannerTitle);
    }
    // getResourceName gives the package, type and entry of the id, so the message names the
    // missing view rather than its int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
