/*
 * Binds the fragment_shelf layout, whose root must be a ConstraintLayout, to fifteen required
 * views. Its shape is close to the bookshelf binding, but it has no edit-mode, import, search or
 * shelf-actions views. Its delete control is a Button rather than a LinearLayout container, and
 * layoutBottomDelete is a LinearLayout rather than a ConstraintLayout. Construction always goes
 * through bind, which resolves every id in field order and throws on the first absent one. A
 * binding that exists therefore has no null fields.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class FragmentShelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * A ConstraintLayout helper that only positions other views; it draws nothing itself.
   */
  @NonNull
  public final Barrier barrierHeader;

  @NonNull
  public final ImageView btnCloseHistory;

  /**
   * The XML element for btn_confirm_delete must be a Button or subclass, or the lookup in bind
   * throws ClassCastException.
   */
  @NonNull
  public final Button btnConfirmDelete;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final TextView btnSelectAll;

  /**
   * A LinearLayout here, while the bookshelf binding types the same id as a ConstraintLayout; each
   * binding only matches its own layout file.
   */
  @NonNull
  public final LinearLayout layoutBottomDelete;

  @NonNull
  public final ConstraintLayout layoutHeaderEdit;

  @NonNull
  public final ConstraintLayout layoutHeaderNormal;

  @NonNull
  public final LinearLayout layoutShelfTabs;

  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvTabBookshelf;

  @NonNull
  public final TextView tvTabHistory;

  /**
   * Private so that only bind, after checking every view, can create an instance.
   */
  private FragmentShelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull Barrier barrierHeader,
      @NonNull ImageView btnCloseHistory, @NonNull Button btnConfirmDelete,
      @NonNull TextView btnDone, @NonNull TextView btnSelectAll,
      @NonNull LinearLayout layoutBottomDelete, @NonNull ConstraintLayout layoutHeaderEdit,
      @NonNull ConstraintLayout layoutHeaderNormal, @NonNull LinearLayout layoutShelfTabs,
      @NonNull RecyclerView rvBooks, @NonNull RecyclerView rvHistory,
      @NonNull TextView tvTabBookshelf, @NonNull TextView tvTabHistory) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.barrierHeader = barrierHeader;
    this.btnCloseHistory = btnCloseHistory;
    this.btnConfirmDelete = btnConfirmDelete;
    this.btnDone = btnDone;
    this.btnSelectAll = btnSelectAll;
    this.layoutBottomDelete = layoutBottomDelete;
    this.layoutHeaderEdit = layoutHeaderEdit;
    this.layoutHeaderNormal = layoutHeaderNormal;
    this.layoutShelfTabs = layoutShelfTabs;
    this.rvBooks = rvBooks;
    this.rvHistory = rvHistory;
    this.tvTabBookshelf = tvTabBookshelf;
    this.tvTabHistory = tvTabHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShelfBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the result is the layout root; parent, if given, is used only to build
    // layout params before the optional manual addView.
    View root = inflater.inflate(R.layout.fragment_shelf, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShelfBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Uses the camel-case id bannerAdContainer, as the bookshelf binding does.
      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.barrier_header;
      Barrier barrierHeader = ViewBindings.findChildViewById(rootView, id);
      if (barrierHeader == null) {
        break missingId;
      }

      id = R.id.btn_close_history;
      ImageView btnCloseHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseHistory == null) {
        break missingId;
      }

      // For example, if btn_confirm_delete and rv_books are both missing, the search stops here
      // and only btn_confirm_delete is named.
      id = R.id.btn_confirm_delete;
      Button btnConfirmDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmDelete == null) {
        break missingId;
      }

      id = R.id.btn_done;
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.layout_bottom_delete;
      LinearLayout layoutBottomDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomDelete == null) {
        break missingId;
      }

      id = R.id.layout_header_edit;
      ConstraintLayout layoutHeaderEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderEdit == null) {
        break missingId;
      }

      id = R.id.layout_header_normal;
      ConstraintLayout layoutHeaderNormal = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderNormal == null) {
        break missingId;
      }

      id = R.id.layout_shelf_tabs;
      LinearLayout layoutShelfTabs = ViewBindings.findChildViewById(rootView, id);
      if (layoutShelfTabs == null) {
        break missingId;
      }

      id = R.id.rv_books;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tv_tab_bookshelf;
      TextView tvTabBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBookshelf == null) {
        break missingId;
      }

      id = R.id.tv_tab_history;
      TextView tvTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvTabHistory == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast needs a ConstraintLayout root.
      return new FragmentShelfBinding((ConstraintLayout) rootView, bannerAdContainer, barrierHeader,
          btnCloseHistory, btnConfirmDelete, btnDone, btnSelectAll, layoutBottomDelete,
          layoutHeaderEdit, layoutHeaderNormal, layoutShelfTabs, rvBooks, rvHistory,
          tvTabBookshelf, tvTabHistory);
    }
    // The resource name gives a package:type/entry string, such as one ending in
    // id/tv_tab_history, in place of the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException rather than a resource exception, so handlers must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
