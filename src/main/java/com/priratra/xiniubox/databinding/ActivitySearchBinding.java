/*
 * Inflates or wraps the activity_search layout and finds its required views by id, handing them
 * out as final fields. Both inflate variants inflate without attaching and then call bind. bind
 * either returns a complete binding or throws, naming the first missing id. The root must be a
 * LinearLayout, because bind casts it.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

/**
 * Binds activity_search: the back and search buttons, the keyword box, the loading overlay with its
 * text, the results list and the bottom banner container. All seven views are required.
 */
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Exposed only through getRoot and typed as LinearLayout, to match the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnDoSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final TextView tvLoadingText;

  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerAdContainer,
      @NonNull ImageView btnBack, @NonNull TextView btnDoSearch, @NonNull EditText etSearch,
      @NonNull LinearLayout loadingLayout, @NonNull RecyclerView rvSearchResults,
      @NonNull TextView tvLoadingText) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.btnBack = btnBack;
    this.btnDoSearch = btnDoSearch;
    this.etSearch = etSearch;
    this.loadingLayout = loadingLayout;
    this.rvSearchResults = rvSearchResults;
    this.tvLoadingText = tvLoadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout attributes on the root view are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is the layout root, not the
    // parent. It is added by hand just below.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // naming the view that was not found. Lookups run in a fixed order, so when several views are
    // missing, only the first is reported.
    missingId: {
      id = R.id.banner_ad_container;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_do_search;
      TextView btnDoSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnDoSearch == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. A root that is not a LinearLayout fails here
      // with ClassCastException.
      return new ActivitySearchBinding((LinearLayout) rootView, bannerAdContainer, btnBack, btnDoSearch, etSearch,
          loadingLayout, rvSearchResults, tvLoadingText);
    }
    // getResourceName gives the full package:type/name form, for example a name ending in
    // id/et_search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
