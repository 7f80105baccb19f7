/*
 * Wraps the activity_ads3 layout so callers get typed, non-null references to its three required
 * child views under a RelativeLayout root. Both inflate overloads inflate the layout unattached,
 * optionally add it to a parent, then pass the root to bind. bind looks the views up by id in a
 * fixed order and either returns a complete binding or throws a NullPointerException naming the
 * first id it could not find.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ActivityAds3Binding implements ViewBinding {
  /**
   * Returned by getRoot; it is the inflated view itself, cast in bind, so a layout whose root is
   * not a RelativeLayout fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button;

  @NonNull
  public final ImageView start;

  @NonNull
  public final TextView text;

  private ActivityAds3Binding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button,
      @NonNull ImageView start, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.start = start;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAds3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAds3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than the parent;
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_ads3, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAds3Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names it in the error.
    int id;
    missingId: {
      id = R.id.button;
      LinearLayout button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.start;
      ImageView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ActivityAds3Binding((RelativeLayout) rootView, button, start, text);
    }
    // getResourceName gives the package:type/entry form, e.g. the app package followed by
    // :id/start, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
