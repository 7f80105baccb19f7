/*
 * Gives typed access to the two views of the fragment_welfare layout: a RecyclerView list and a
 * title TextView. The inflate methods inflate the layout and pass the tree to bind. bind finds
 * both views or throws, naming the first missing id.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class FragmentWelfareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvWelfareList;

  @NonNull
  public final TextView tvTitle;

  private FragmentWelfareBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvWelfareList, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvWelfareList = rvWelfareList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static FragmentWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attaching happens through addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_welfare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelfareBinding bind(@NonNull View rootView) {
    int id;
    // rv_welfare_list is checked before tv_title. If both are absent, the exception names
    // rv_welfare_list, because the break stops at the first miss.
    missingId: {
      id = R.id.rv_welfare_list;
      RecyclerView rvWelfareList = ViewBindings.findChildViewById(rootView, id);
      if (rvWelfareList == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentWelfareBinding((ConstraintLayout) rootView, rvWelfareList, tvTitle);
    }
    // Builds the message from the resource name of the failed id, not from its int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
