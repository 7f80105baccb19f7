/*
 * Gives typed access to the views of the fragment_bookshelf layout. One of the two inflate
 * methods, or bind on an already inflated tree, looks up each required child id once and passes
 * the results to the private constructor, so callers read public final fields instead of repeating
 * lookups. The tree is checked eagerly: if any of the eighteen listed ids is absent below the
 * root, bind throws before a binding exists. A binding instance therefore never holds a null view.
 * The layout root must be a ConstraintLayout, or the cast in bind fails.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class FragmentBookshelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final Barrier barrierHeader;

  @NonNull
  public final ImageView btnCloseHistory;

  @NonNull
  public final LinearLayout btnConfirmDeleteContainer;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final TextView btnEditMode;

  @NonNull
  public final FrameLayout btnImportBook;

  @NonNull
  public final ImageView btnSearchShelf;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final ConstraintLayout layoutBottomDelete;

  @NonNull
  public final ConstraintLayout layoutHeaderEdit;

  @NonNull
  public final ConstraintLayout layoutHeaderNormal;

  @NonNull
  public final LinearLayout layoutShelfActions;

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
   * Private, so an instance can only come from bind, which has already found every argument;
   * arguments arrive in field order.
   */
  private FragmentBookshelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull Barrier barrierHeader,
      @NonNull ImageView btnCloseHistory, @NonNull LinearLayout btnConfirmDeleteContainer,
      @NonNull TextView btnDone, @NonNull TextView btnEditMode, @NonNull FrameLayout btnImportBook,
      @NonNull ImageView btnSearchShelf, @NonNull TextView btnSelectAll,
      @NonNull ConstraintLayout layoutBottomDelete, @NonNull ConstraintLayout layoutHeaderEdit,
      @NonNull ConstraintLayout layoutHeaderNormal, @NonNull LinearLayout layoutShelfActions,
      @NonNull LinearLayout layoutShelfTabs, @NonNull RecyclerView rvBooks,
      @NonNull RecyclerView rvHistory, @NonNull TextView tvTabBookshelf,
      @NonNull TextView tvTabHistory) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.barrierHeader = barrierHeader;
    this.btnCloseHistory = btnCloseHistory;
    this.btnConfirmDeleteContainer = btnConfirmDeleteContainer;
    this.btnDone = btnDone;
    this.btnEditMode = btnEditMode;
    this.btnImportBook = btnImportBook;
    this.btnSearchShelf = btnSearchShelf;
    this.btnSelectAll = btnSelectAll;
    this.layoutBottomDelete = layoutBottomDelete;
    this.layoutHeaderEdit = layoutHeaderEdit;
    this.layoutHeaderNormal = layoutHeaderNormal;
    this.layoutShelfActions = layoutShelfActions;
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
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and passes parent only so layout params are generated for it.
    // Attaching by hand afterwards keeps the returned view the layout root, which bind needs,
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_bookshelf, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookshelfBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Only the first absent view in this order is reported. For example, if both btn_done and
      // rv_books are missing, the error names btn_done and rv_books is never looked up.
      id = R.id.bannerAdContainer;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // A view found under the right id but of another class makes this assignment throw
      // ClassCastException.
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

      id = R.id.btn_confirm_delete_container;
      LinearLayout btnConfirmDeleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmDeleteContainer == null) {
        break missingId;
      }

      id = R.id.btn_done;
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_edit_mode;
      TextView btnEditMode = ViewBindings.findChildViewById(rootView, id);
      if (btnEditMode == null) {
        break missingId;
      }

      id = R.id.btn_import_book;
      FrameLayout btnImportBook = ViewBindings.findChildViewById(rootView, id);
      if (btnImportBook == null) {
        break missingId;
      }

      id = R.id.btn_search_shelf;
      ImageView btnSearchShelf = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchShelf == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.layout_bottom_delete;
      ConstraintLayout layoutBottomDelete = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.layout_shelf_actions;
      LinearLayout layoutShelfActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutShelfActions == null) {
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

      // Reached only after all eighteen lookups succeed.
      return new FragmentBookshelfBinding((ConstraintLayout) rootView, bannerAdContainer,
          barrierHeader, btnCloseHistory, btnConfirmDeleteContainer, btnDone, btnEditMode,
          btnImportBook, btnSearchShelf, btnSelectAll, layoutBottomDelete, layoutHeaderEdit,
          layoutHeaderNormal, layoutShelfActions, layoutShelfTabs, rvBooks, rvHistory,
          tvTabBookshelf, tvTabHistory);
    }
    // getResourceName turns the numeric id into its package:type/entry form. A missing rv_history
    // is then reported as ending in id/rv_history rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so code that handles a broken layout must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
