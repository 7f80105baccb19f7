/*
 * Binds the fragment_settings layout, whose root must be a LinearLayout, to eight required
 * children: six LinearLayout rows or containers, a FrameLayout and two TextViews. inflate builds
 * the tree and delegates to bind. bind resolves every id in field order and stops at the first
 * absent one, throwing with that id's resource name. A returned binding therefore always holds all
 * eight views, and getRoot hands back the same LinearLayout that was checked.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under banner_ad_container, a different id from the camel-case bannerAdContainer used
   * by the two shelf bindings, although the field name is the same.
   */
  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final LinearLayout itemAboutUs;

  @NonNull
  public final LinearLayout itemPrivacyPolicy;

  @NonNull
  public final LinearLayout itemUserAgreement;

  @NonNull
  public final LinearLayout itemVersion;

  @NonNull
  public final LinearLayout layoutUserInfo;

  @NonNull
  public final TextView tvUserUid;

  @NonNull
  public final TextView tvVersionName;

  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull LinearLayout itemAboutUs,
      @NonNull LinearLayout itemPrivacyPolicy, @NonNull LinearLayout itemUserAgreement,
      @NonNull LinearLayout itemVersion, @NonNull LinearLayout layoutUserInfo,
      @NonNull TextView tvUserUid, @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.itemAboutUs = itemAboutUs;
    this.itemPrivacyPolicy = itemPrivacyPolicy;
    this.itemUserAgreement = itemUserAgreement;
    this.itemVersion = itemVersion;
    this.layoutUserInfo = layoutUserInfo;
    this.tvUserUid = tvUserUid;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root's layout_ attributes be applied for
    // that parent, while the returned view stays the layout root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // For example, if item_about_us and tv_user_uid are both absent, only item_about_us is
      // reported, because banner_ad_container is checked first and then the search stops at
      // item_about_us.
      id = R.id.banner_ad_container;
      // findChildViewById searches under the root only, so an id placed on the root itself is not
      // found.
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.item_about_us;
      LinearLayout itemAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (itemAboutUs == null) {
        break missingId;
      }

      id = R.id.item_privacy_policy;
      LinearLayout itemPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.item_user_agreement;
      LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (itemUserAgreement == null) {
        break missingId;
      }

      id = R.id.item_version;
      LinearLayout itemVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemVersion == null) {
        break missingId;
      }

      id = R.id.layout_user_info;
      LinearLayout layoutUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfo == null) {
        break missingId;
      }

      id = R.id.tv_user_uid;
      TextView tvUserUid = ViewBindings.findChildViewById(rootView, id);
      if (tvUserUid == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was called on a view that is not a
      // LinearLayout.
      return new FragmentSettingsBinding((LinearLayout) rootView, bannerAdContainer, itemAboutUs,
          itemPrivacyPolicy, itemUserAgreement, itemVersion, layoutUserInfo, tvUserUid,
          tvVersionName);
    }
    // Converts the int id into a readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
