/*
 * Binds the splash_ad_show layout: a RelativeLayout root containing a background ImageView, a logo
 * ImageView, a FrameLayout container and a skip TextView. inflate creates the layout and defers to
 * bind. bind resolves the four children by id and fails with a NullPointerException naming the
 * first one that is missing.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class SplashAdShowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appLogo;

  /**
   * Only the container itself is bound; views placed inside it are not reached through this
   * binding.
   */
  @NonNull
  public final FrameLayout splashAdContainer;

  @NonNull
  public final TextView splashAdSkip;

  @NonNull
  public final ImageView splashBackgroundImage;

  private SplashAdShowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appLogo,
      @NonNull FrameLayout splashAdContainer, @NonNull TextView splashAdSkip,
      @NonNull ImageView splashBackgroundImage) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.splashAdContainer = splashAdContainer;
    this.splashAdSkip = splashAdSkip;
    this.splashBackgroundImage = splashBackgroundImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashAdShowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is unattached and carries no parent layout
    // parameters until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashAdShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attaching. The view is attached only through the
    // addView call below.
    View root = inflater.inflate(R.layout.splash_ad_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashAdShowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The logo is checked first. If it is missing, the other three lookups never run.
      id = R.id.app_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.splash_ad_container;
      FrameLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      id = R.id.splash_ad_skip;
      TextView splashAdSkip = ViewBindings.findChildViewById(rootView, id);
      if (splashAdSkip == null) {
        break missingId;
      }

      id = R.id.splash_background_image;
      ImageView splashBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (splashBackgroundImage == null) {
        break missingId;
      }

      return new SplashAdShowBinding((RelativeLayout) rootView, appLogo, splashAdContainer,
          splashAdSkip, splashBackgroundImage);
    }
    // id holds the last assigned lookup id, which belongs to the view whose lookup returned null.
    // Its resource name, in package:type/name form, makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
