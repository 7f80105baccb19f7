/*
 * Binds the item_welfare layout, whose root is a CardView holding an action Button, an icon
 * ImageView, and title and content TextViews. Both inflate overloads inflate the layout and pass
 * its root to bind. bind checks the four children by id in a fixed order and builds the binding
 * only when all of them are found. Otherwise it throws, naming the missing id.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ItemWelfareBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnWelfareItemAction;

  @NonNull
  public final ImageView ivWelfareItemIcon;

  @NonNull
  public final TextView tvWelfareItemContent;

  @NonNull
  public final TextView tvWelfareItemTitle;

  private ItemWelfareBinding(@NonNull CardView rootView, @NonNull Button btnWelfareItemAction,
      @NonNull ImageView ivWelfareItemIcon, @NonNull TextView tvWelfareItemContent,
      @NonNull TextView tvWelfareItemTitle) {
    // rootView is private and reached through getRoot, which returns it as a CardView rather than
    // a plain View.
    this.rootView = rootView;
    this.btnWelfareItemAction = btnWelfareItemAction;
    this.ivWelfareItemIcon = ivWelfareItemIcon;
    this.tvWelfareItemContent = tvWelfareItemContent;
    this.tvWelfareItemTitle = tvWelfareItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the view is created with no parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_welfare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWelfareBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // A missing button ends the search here. The later views are not looked up, and the message
      // names only this id.
      id = R.id.btn_welfare_item_action;
      Button btnWelfareItemAction = ViewBindings.findChildViewById(rootView, id);
      if (btnWelfareItemAction == null) {
        break missingId;
      }

      id = R.id.iv_welfare_item_icon;
      ImageView ivWelfareItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWelfareItemIcon == null) {
        break missingId;
      }

      id = R.id.tv_welfare_item_content;
      TextView tvWelfareItemContent = ViewBindings.findChildViewById(rootView, id);
      if (tvWelfareItemContent == null) {
        break missingId;
      }

      id = R.id.tv_welfare_item_title;
      TextView tvWelfareItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWelfareItemTitle == null) {
        break missingId;
      }

      // rootView is cast to CardView only after every lookup has succeeded. A view of another type
      // passed to bind throws a ClassCastException rather than the missing-view exception.
      return new ItemWelfareBinding((CardView) rootView, btnWelfareItemAction, ivWelfareItemIcon,
          tvWelfareItemContent, tvWelfareItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
