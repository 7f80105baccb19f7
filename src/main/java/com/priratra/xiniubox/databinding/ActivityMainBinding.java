/*
 * Holds typed references to the views of the activity_main layout, so callers do not repeat id
 * lookups. Either inflate overload inflates the layout unattached, optionally adds it to a parent,
 * and passes the root to bind. bind resolves every child by id, casts the root to ConstraintLayout
 * and builds an instance whose final fields never change afterwards. The bound views form seven
 * tab groups, each with a LinearLayout container, an ImageView and a TextView, plus
 * fragmentContainer and layoutBottomNav. If any required id is absent, bind throws a
 * NullPointerException naming that id instead of returning a partly filled binding.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

/**
 * Instances come only from bind because the constructor is private, so every field is non-null
 * once an instance exists.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Each tab is bound as three views sharing one suffix (Drama, Link, Settings, Shelf, Store2,
   * Video, Welfare): an icon here, a container and a label further down.
   */
  @NonNull
  public final ImageView ivTabDrama;

  @NonNull
  public final ImageView ivTabLink;

  @NonNull
  public final ImageView ivTabSettings;

  @NonNull
  public final ImageView ivTabShelf;

  @NonNull
  public final ImageView ivTabStore2;

  @NonNull
  public final ImageView ivTabVideo;

  @NonNull
  public final ImageView ivTabWelfare;

  @NonNull
  public final LinearLayout layoutBottomNav;

  @NonNull
  public final LinearLayout tabDramaContainer;

  @NonNull
  public final LinearLayout tabLinkContainer;

  @NonNull
  public final LinearLayout tabSettingsContainer;

  @NonNull
  public final LinearLayout tabShelfContainer;

  @NonNull
  public final LinearLayout tabStore2Container;

  @NonNull
  public final LinearLayout tabVideoContainer;

  @NonNull
  public final LinearLayout tabWelfareContainer;

  @NonNull
  public final TextView tvTabDrama;

  @NonNull
  public final TextView tvTabLink;

  @NonNull
  public final TextView tvTabSettings;

  @NonNull
  public final TextView tvTabShelf;

  @NonNull
  public final TextView tvTabStore2;

  @NonNull
  public final TextView tvTabVideo;

  @NonNull
  public final TextView tvTabWelfare;

  /**
   * Only stores references and does no checks, because bind has already rejected every null lookup
   * before calling it.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView ivTabDrama,
      @NonNull ImageView ivTabLink, @NonNull ImageView ivTabSettings, @NonNull ImageView ivTabShelf,
      @NonNull ImageView ivTabStore2, @NonNull ImageView ivTabVideo, @NonNull ImageView ivTabWelfare,
      @NonNull LinearLayout layoutBottomNav, @NonNull LinearLayout tabDramaContainer,
      @NonNull LinearLayout tabLinkContainer, @NonNull LinearLayout tabSettingsContainer,
      @NonNull LinearLayout tabShelfContainer, @NonNull LinearLayout tabStore2Container,
      @NonNull LinearLayout tabVideoContainer, @NonNull LinearLayout tabWelfareContainer,
      @NonNull TextView tvTabDrama, @NonNull TextView tvTabLink, @NonNull TextView tvTabSettings,
      @NonNull TextView tvTabShelf, @NonNull TextView tvTabStore2, @NonNull TextView tvTabVideo,
      @NonNull TextView tvTabWelfare) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.ivTabDrama = ivTabDrama;
    this.ivTabLink = ivTabLink;
    this.ivTabSettings = ivTabSettings;
    this.ivTabShelf = ivTabShelf;
    this.ivTabStore2 = ivTabStore2;
    this.ivTabVideo = ivTabVideo;
    this.ivTabWelfare = ivTabWelfare;
    this.layoutBottomNav = layoutBottomNav;
    this.tabDramaContainer = tabDramaContainer;
    this.tabLinkContainer = tabLinkContainer;
    this.tabSettingsContainer = tabSettingsContainer;
    this.tabShelfContainer = tabShelfContainer;
    this.tabStore2Container = tabStore2Container;
    this.tabVideoContainer = tabVideoContainer;
    this.tabWelfareContainer = tabWelfareContainer;
    this.tvTabDrama = tvTabDrama;
    this.tvTabLink = tvTabLink;
    this.tvTabSettings = tvTabSettings;
    this.tvTabShelf = tvTabShelf;
    this.tvTabStore2 = tvTabStore2;
    this.tvTabVideo = tvTabVideo;
    this.tvTabWelfare = tvTabWelfare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the XML's layout_ attributes on the root have no parent type to become
   * LayoutParams, so they take effect only once the view is attached somewhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root itself rather than the parent. Any
    // attaching is done by hand below, and passing parent still lets the inflater build
    // LayoutParams that suit that parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that is already inflated, not just one from inflate, as long as the
   * root is a ConstraintLayout and the tree holds every id below.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view in order; the first missing one is reported.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path while id still
    // holds the id that failed. Reaching the return inside the block means all 23 lookups
    // succeeded.
    missingId: {
      id = R.id.fragment_container;
      // The result is cast to the variable's type on assignment. A view found under the right id
      // but of another class therefore throws ClassCastException here, not the missing-view error.
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_tab_drama;
      ImageView ivTabDrama = ViewBindings.findChildViewById(rootView, id);
      if (ivTabDrama == null) {
        break missingId;
      }

      id = R.id.iv_tab_link;
      ImageView ivTabLink = ViewBindings.findChildViewById(rootView, id);
      if (ivTabLink == null) {
        break missingId;
      }

      id = R.id.iv_tab_settings;
      ImageView ivTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivTabSettings == null) {
        break missingId;
      }

      id = R.id.iv_tab_shelf;
      ImageView ivTabShelf = ViewBindings.findChildViewById(rootView, id);
      if (ivTabShelf == null) {
        break missingId;
      }

      id = R.id.iv_tab_store2;
      ImageView ivTabStore2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTabStore2 == null) {
        break missingId;
      }

      id = R.id.iv_tab_video;
      ImageView ivTabVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivTabVideo == null) {
        break missingId;
      }

      id = R.id.iv_tab_welfare;
      ImageView ivTabWelfare = ViewBindings.findChildViewById(rootView, id);
      if (ivTabWelfare == null) {
        break missingId;
      }

      id = R.id.layout_bottom_nav;
      LinearLayout layoutBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomNav == null) {
        break missingId;
      }

      id = R.id.tab_drama_container;
      LinearLayout tabDramaContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabDramaContainer == null) {
        break missingId;
      }

      id = R.id.tab_link_container;
      LinearLayout tabLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLinkContainer == null) {
        break missingId;
      }

      id = R.id.tab_settings_container;
      LinearLayout tabSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabSettingsContainer == null) {
        break missingId;
      }

      id = R.id.tab_shelf_container;
      LinearLayout tabShelfContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabShelfContainer == null) {
        break missingId;
      }

      id = R.id.tab_store2_container;
      LinearLayout tabStore2Container = ViewBindings.findChildViewById(rootView, id);
      if (tabStore2Container == null) {
        break missingId;
      }

      id = R.id.tab_video_container;
      LinearLayout tabVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabVideoContainer == null) {
        break missingId;
      }

      id = R.id.tab_welfare_container;
      LinearLayout tabWelfareContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabWelfareContainer == null) {
        break missingId;
      }

      id = R.id.tv_tab_drama;
      TextView tvTabDrama = ViewBindings.findChildViewById(rootView, id);
      if (tvTabDrama == null) {
        break missingId;
      }

      id = R.id.tv_tab_link;
      TextView tvTabLink = ViewBindings.findChildViewById(rootView, id);
      if (tvTabLink == null) {
        break missingId;
      }

      id = R.id.tv_tab_settings;
      TextView tvTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvTabSettings == null) {
        break missingId;
      }

      id = R.id.tv_tab_shelf;
      TextView tvTabShelf = ViewBindings.findChildViewById(rootView, id);
      if (tvTabShelf == null) {
        break missingId;
      }

      id = R.id.tv_tab_store2;
      TextView tvTabStore2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTabStore2 == null) {
        break missingId;
      }

      id = R.id.tv_tab_video;
      TextView tvTabVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvTabVideo == null) {
        break missingId;
      }

      id = R.id.tv_tab_welfare;
      TextView tvTabWelfare = ViewBindings.findChildViewById(rootView, id);
      if (tvTabWelfare == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ConstraintLayout. It runs
      // only after every lookup has passed, so a missing view is reported first.
      return new ActivityMainBinding((ConstraintLayout) rootView, fragmentContainer, ivTabDrama,
          ivTabLink, ivTabSettings, ivTabShelf, ivTabStore2, ivTabVideo, ivTabWelfare,
          layoutBottomNav, tabDramaContainer, tabLinkContainer, tabSettingsContainer,
          tabShelfContainer, tabStore2Container, tabVideoContainer, tabWelfareContainer,
          tvTabDrama, tvTabLink, tvTabSettings, tvTabShelf, tvTabStore2, tvTabVideo,
          tvTabWelfare);
    }
    // Example: if tab_link_container is absent, the first ten lookups succeed and the eleventh
    // breaks out with id = R.id.tab_link_container. getResourceName gives its package:type/entry
    // form, so the message ends in id/tab_link_container.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view never produces a binding with null fields. The message carries the resource
    // name so the faulty layout entry can be located.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
