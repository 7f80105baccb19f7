/*
 * Wraps the activity_ads3_enhanced layout, giving typed, non-null fields for seventeen child views
 * under a RelativeLayout root. Callers either go through inflate, which inflates unattached,
 * optionally adds the root to a parent and calls bind, or call bind directly on a view they
 * already inflated. bind resolves every id before constructing anything, so an instance only
 * exists when all seventeen views are present; otherwise it throws a NullPointerException carrying
 * the resource name of the first id that failed. The ids button and text also appear in the
 * activity_ads3 binding, but each lookup is confined to the root passed in.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ActivityAds3EnhancedBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated view to RelativeLayout, so changing the layout's
   * root element type requires changing this field and that cast together.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final LinearLayout button;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final ImageView logo;

  /**
   * Declared as plain View, so any widget type carrying overlay_view satisfies the lookup; every
   * other field throws ClassCastException in bind if the layout's element type differs from the
   * field type.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final TextView popupWordsText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressBarContainer;

  /**
   * A FrameLayout, not a ProgressBar; the two ProgressBar views are progressBar and
   * progressBarExternalBar, each a separate instance found by its own id.
   */
  @NonNull
  public final FrameLayout progressBarExternal;

  @NonNull
  public final ProgressBar progressBarExternalBar;

  @NonNull
  public final TextView progressBarText;

  @NonNull
  public final LinearLayout progressBarTitleContainer;

  @NonNull
  public final ImageView progressBarTitleImage;

  @NonNull
  public final ImageView progressSliderIcon;

  @NonNull
  public final ImageView progressSliderIconExternal;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView text;

  /**
   * Private so that bind is the only way to get an instance, which is what guarantees every field
   * is non-null.
   */
  private ActivityAds3EnhancedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull LinearLayout button,
      @NonNull TextView buttonText, @NonNull ImageView logo, @NonNull View overlayView,
      @NonNull TextView popupWordsText, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressBarContainer, @NonNull FrameLayout progressBarExternal,
      @NonNull ProgressBar progressBarExternalBar, @NonNull TextView progressBarText,
      @NonNull LinearLayout progressBarTitleContainer, @NonNull ImageView progressBarTitleImage,
      @NonNull ImageView progressSliderIcon, @NonNull ImageView progressSliderIconExternal,
      @NonNull TextView subtitleText, @NonNull TextView text) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.button = button;
    this.buttonText = buttonText;
    this.logo = logo;
    this.overlayView = overlayView;
    this.popupWordsText = popupWordsText;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.progressBarExternal = progressBarExternal;
    this.progressBarExternalBar = progressBarExternalBar;
    this.progressBarText = progressBarText;
    this.progressBarTitleContainer = progressBarTitleContainer;
    this.progressBarTitleImage = progressBarTitleImage;
    this.progressSliderIcon = progressSliderIcon;
    this.progressSliderIconExternal = progressSliderIconExternal;
    this.subtitleText = subtitleText;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAds3EnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to resolve the root element's layout_ attributes
    // against, so those attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAds3EnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not the parent, which
    // keeps the RelativeLayout cast in bind valid.
    View root = inflater.inflate(R.layout.activity_ads3_enhanced, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAds3EnhancedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names it in the error.
    int id;
    // Lookups run in alphabetical order of id, so when several views are missing the reported one
    // is the earliest alphabetically; e.g. with logo and text both absent, the error names logo.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.button;
      LinearLayout button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.popup_words_text;
      TextView popupWordsText = ViewBindings.findChildViewById(rootView, id);
      if (popupWordsText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      LinearLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_external;
      FrameLayout progressBarExternal = ViewBindings.findChildViewById(rootView, id);
      if (progressBarExternal == null) {
        break missingId;
      }

      id = R.id.progress_bar_external_bar;
      ProgressBar progressBarExternalBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBarExternalBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_text;
      TextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.progress_bar_title_container;
      LinearLayout progressBarTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTitleContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_title_image;
      ImageView progressBarTitleImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTitleImage == null) {
        break missingId;
      }

      id = R.id.progress_slider_icon;
      ImageView progressSliderIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressSliderIcon == null) {
        break missingId;
      }

      id = R.id.progress_slider_icon_external;
      ImageView progressSliderIconExternal = ViewBindings.findChildViewById(rootView, id);
      if (progressSliderIconExternal == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order; several neighbours share a
      // type (five ImageViews, five TextViews), so a swap still compiles but binds the wrong view
      // to a field.
      return new ActivityAds3EnhancedBinding((RelativeLayout) rootView, backgroundImage, button,
          buttonText, logo, overlayView, popupWordsText, progressBar, progressBarContainer,
          progressBarExternal, progressBarExternalBar, progressBarText, progressBarTitleContainer,
          progressBarTitleImage, progressSliderIcon, progressSliderIconExternal, subtitleText,
          text);
    }
    // getResourceName turns the int id into the package:type/entry form, for example the app
    // package followed by :id/logo, which is what appears after the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
