/*
 * Holds typed references to the views of the activity_read layout, whose root is a DrawerLayout.
 * The inflate overloads inflate that layout unattached, optionally add it to a parent, and pass
 * the root to bind. bind looks up every other view by id and builds an instance whose fields stay
 * fixed for its lifetime. The root is stored twice, as rootView and as drawerLayout, and both
 * point to the same object. The views range from TextViews and ImageViews to a ListView, a
 * SeekBar, card views and a BasicReadView, and bind throws NullPointerException naming the first
 * absent id.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.priratra.xiniubox.R;

import org.evredex.libreadview.basic.BasicReadView;

/**
 * Built only through bind, so a holder of an instance can use any field without a null check.
 */
public final class ActivityReadBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final MaterialCardView bottomMenu;

  /**
   * Several btn fields are declared as TextView, and btnFloatingListenClose as ImageView. The
   * layout must place those ids on views of these classes, or bind throws ClassCastException on
   * assignment.
   */
  @NonNull
  public final TextView btnAddToBookshelf;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnCatalogTop;

  @NonNull
  public final ImageView btnFloatingListenClose;

  @NonNull
  public final TextView btnFontBig;

  @NonNull
  public final TextView btnFontSmall;

  @NonNull
  public final TextView btnLineSpacingLabel;

  @NonNull
  public final TextView btnLineSpacingMinus;

  @NonNull
  public final TextView btnLineSpacingPlus;

  @NonNull
  public final TextView btnListen;

  @NonNull
  public final LinearLayout colorContainer;

  @NonNull
  public final CardView cvFloatingListen;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout effectContainer;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final ImageView ivFloatingListenIcon;

  @NonNull
  public final LinearLayout llChapterContainer;

  @NonNull
  public final ListView lvCatalog;

  @NonNull
  public final FrameLayout readContainer;

  /**
   * The element with id readView must be a BasicReadView or a subclass of it for the lookup in
   * bind to assign without a ClassCastException.
   */
  @NonNull
  public final BasicReadView readView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final LinearLayout topMenu;

  @NonNull
  public final TextView tvFloatingListenText;

  @NonNull
  public final TextView tvFontSizeNum;

  @NonNull
  public final TextView tvStickyHeader;

  /**
   * Assigns each argument unchanged; bind passes the same reference for rootView and drawerLayout.
   */
  private ActivityReadBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull MaterialCardView bottomMenu,
      @NonNull TextView btnAddToBookshelf, @NonNull TextView btnBack,
      @NonNull TextView btnCatalogTop, @NonNull ImageView btnFloatingListenClose,
      @NonNull TextView btnFontBig, @NonNull TextView btnFontSmall,
      @NonNull TextView btnLineSpacingLabel, @NonNull TextView btnLineSpacingMinus,
      @NonNull TextView btnLineSpacingPlus, @NonNull TextView btnListen,
      @NonNull LinearLayout colorContainer, @NonNull CardView cvFloatingListen,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout effectContainer,
      @NonNull FrameLayout headerContainer, @NonNull ImageView ivFloatingListenIcon,
      @NonNull LinearLayout llChapterContainer, @NonNull ListView lvCatalog,
      @NonNull FrameLayout readContainer, @NonNull BasicReadView readView,
      @NonNull ScrollView scrollView, @NonNull SeekBar seekBrightness,
      @NonNull LinearLayout topMenu, @NonNull TextView tvFloatingListenText,
      @NonNull TextView tvFontSizeNum, @NonNull TextView tvStickyHeader) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomMenu = bottomMenu;
    this.btnAddToBookshelf = btnAddToBookshelf;
    this.btnBack = btnBack;
    this.btnCatalogTop = btnCatalogTop;
    this.btnFloatingListenClose = btnFloatingListenClose;
    this.btnFontBig = btnFontBig;
    this.btnFontSmall = btnFontSmall;
    this.btnLineSpacingLabel = btnLineSpacingLabel;
    this.btnLineSpacingMinus = btnLineSpacingMinus;
    this.btnLineSpacingPlus = btnLineSpacingPlus;
    this.btnListen = btnListen;
    this.colorContainer = colorContainer;
    this.cvFloatingListen = cvFloatingListen;
    this.drawerLayout = drawerLayout;
    this.effectContainer = effectContainer;
    this.headerContainer = headerContainer;
    this.ivFloatingListenIcon = ivFloatingListenIcon;
    this.llChapterContainer = llChapterContainer;
    this.lvCatalog = lvCatalog;
    this.readContainer = readContainer;
    this.readView = readView;
    this.scrollView = scrollView;
    this.seekBrightness = seekBrightness;
    this.topMenu = topMenu;
    this.tvFloatingListenText = tvFloatingListenText;
    this.tvFontSizeNum = tvFontSizeNum;
    this.tvStickyHeader = tvStickyHeader;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means the root's layout_ attributes in the XML are not turned into
   * LayoutParams until the view is attached elsewhere.
   */
  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given, so the return value stays the DrawerLayout root
    // that bind casts. The parent only shapes the LayoutParams.
    View root = inflater.inflate(R.layout.activity_read, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException, so a
    // parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere, provided its root is a DrawerLayout and it contains all 27
   * ids looked up below.
   */
  @NonNull
  public static ActivityReadBinding bind(@NonNull View rootView) {
    // Looks up each required child view in order; the first missing one is reported.
    int id;
    // The block exits on the first null result, leaving the failing id in id for the message after
    // the block. Only a pass with no failures reaches the return.
    missingId: {
      id = R.id.bannerAdContainer;
      // findChildViewById searches the root's children through each child's findViewById, so a
      // duplicated id binds the first match in child order.
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bottomMenu;
      MaterialCardView bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.btnAddToBookshelf;
      TextView btnAddToBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToBookshelf == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCatalogTop;
      TextView btnCatalogTop = ViewBindings.findChildViewById(rootView, id);
      if (btnCatalogTop == null) {
        break missingId;
      }

      id = R.id.btnFloatingListenClose;
      ImageView btnFloatingListenClose = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingListenClose == null) {
        break missingId;
      }

      id = R.id.btnFontBig;
      TextView btnFontBig = ViewBindings.findChildViewById(rootView, id);
      if (btnFontBig == null) {
        break missingId;
      }

      id = R.id.btnFontSmall;
      TextView btnFontSmall = ViewBindings.findChildViewById(rootView, id);
      if (btnFontSmall == null) {
        break missingId;
      }

      id = R.id.btnLineSpacingLabel;
      TextView btnLineSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingLabel == null) {
        break missingId;
      }

      id = R.id.btnLineSpacingMinus;
      TextView btnLineSpacingMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingMinus == null) {
        break missingId;
      }

      id = R.id.btnLineSpacingPlus;
      TextView btnLineSpacingPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnLineSpacingPlus == null) {
        break missingId;
      }

      id = R.id.btnListen;
      TextView btnListen = ViewBindings.findChildViewById(rootView, id);
      if (btnListen == null) {
        break missingId;
      }

      id = R.id.colorContainer;
      LinearLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorContainer == null) {
        break missingId;
      }

      id = R.id.cvFloatingListen;
      CardView cvFloatingListen = ViewBindings.findChildViewById(rootView, id);
      if (cvFloatingListen == null) {
        break missingId;
      }

      // The drawer is the root itself, so it is cast rather than searched for, since a child
      // search never matches the root. The cast runs after the first 14 lookups. A tree missing
      // one of those reports a missing id; otherwise a root that is not a DrawerLayout throws
      // ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.effectContainer;
      LinearLayout effectContainer = ViewBindings.findChildViewById(rootView, id);
      if (effectContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.ivFloatingListenIcon;
      ImageView ivFloatingListenIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatingListenIcon == null) {
        break missingId;
      }

      id = R.id.llChapterContainer;
      LinearLayout llChapterContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChapterContainer == null) {
        break missingId;
      }

      id = R.id.lvCatalog;
      ListView lvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (lvCatalog == null) {
        break missingId;
      }

      id = R.id.readContainer;
      FrameLayout readContainer = ViewBindings.findChildViewById(rootView, id);
      if (readContainer == null) {
        break missingId;
      }

      id = R.id.readView;
      BasicReadView readView = ViewBindings.findChildViewById(rootView, id);
      if (readView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.seekBrightness;
      SeekBar seekBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBrightness == null) {
        break missingId;
      }

      id = R.id.topMenu;
      LinearLayout topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.tvFloatingListenText;
      TextView tvFloatingListenText = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingListenText == null) {
        break missingId;
      }

      id = R.id.tvFontSizeNum;
      TextView tvFontSizeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSizeNum == null) {
        break missingId;
      }

      id = R.id.tvStickyHeader;
      TextView tvStickyHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyHeader == null) {
        break missingId;
      }

      // Casts the root again for rootView. This cannot fail, because the same cast has already
      // succeeded above.
      return new ActivityReadBinding((DrawerLayout) rootView, bannerAdContainer, bottomMenu,
          btnAddToBookshelf, btnBack, btnCatalogTop, btnFloatingListenClose, btnFontBig,
          btnFontSmall, btnLineSpacingLabel, btnLineSpacingMinus, btnLineSpacingPlus, btnListen,
          colorContainer, cvFloatingListen, drawerLayout, effectContainer, headerContainer,
          ivFloatingListenIcon, llChapterContainer, lvCatalog, readContainer, readView, scrollView,
          seekBrightness, topMenu, tvFloatingListenText, tvFontSizeNum, tvStickyHeader);
    }
    // Example: a layout without readView passes the first 20 lookups and breaks on the 21st with
    // id = R.id.readView. getResourceName yields its package:type/entry string, so the message
    // ends in id/readView.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view never yields a binding with null fields. The resource name in the message
    // points at the layout entry to correct.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
