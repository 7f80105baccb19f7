/*
 * Wraps the activity_listen layout, exposing twenty-four required child views under a
 * ConstraintLayout root as non-null final fields. inflate inflates the layout unattached, adds it
 * to a parent when asked, and passes the root to bind; bind can also be called on an already
 * inflated view. bind resolves every id first and constructs the binding only when all are found,
 * otherwise throwing a NullPointerException with the resource name of the first missing id.
 * Several btn-prefixed fields are CardViews or TextViews rather than ImageViews, so code using
 * them must go by the declared type.
 */
package com.priratra.xiniubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priratra.xiniubox.R;

public final class ActivityListenBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated view to ConstraintLayout, so the layout's
   * outermost element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of three ConstraintLayouts here, with clPlayback and the root; each is a separate instance
   * found by its own id.
   */
  @NonNull
  public final ConstraintLayout bottomContainer;

  /**
   * A TextView despite the btn prefix, as are btnPlaylist, btnSpeed and btnTimer; changing any of
   * them to another widget type in the layout means changing the field, the constructor parameter
   * and the local in bind together.
   */
  @NonNull
  public final TextView btnAddBookshelf;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnNext;

  /**
   * A CardView, as are btnReadOriginal and btnVoiceSettings, so only CardView and View methods are
   * reachable through this field.
   */
  @NonNull
  public final CardView btnPlay;

  @NonNull
  public final TextView btnPlaylist;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final CardView btnReadOriginal;

  @NonNull
  public final TextView btnSpeed;

  @NonNull
  public final TextView btnTimer;

  @NonNull
  public final CardView btnVoiceSettings;

  @NonNull
  public final ConstraintLayout clPlayback;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final LinearLayout llProgress;

  @NonNull
  public final ScrollView scrollContainer;

  /**
   * The only SeekBar here; tvCurrentTime and tvTotalTime are separate TextViews, and nothing in
   * this class links them to it.
   */
  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvChapter;

  @NonNull
  public final TextView tvContentPreview;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final TextView tvVoiceCurrent;

  /**
   * Private, so bind is the only source of instances and every field is guaranteed non-null.
   */
  private ActivityListenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomContainer, @NonNull TextView btnAddBookshelf,
      @NonNull ImageView btnBack, @NonNull ImageView btnNext, @NonNull CardView btnPlay,
      @NonNull TextView btnPlaylist, @NonNull ImageView btnPrev, @NonNull CardView btnReadOriginal,
      @NonNull TextView btnSpeed, @NonNull TextView btnTimer, @NonNull CardView btnVoiceSettings,
      @NonNull ConstraintLayout clPlayback, @NonNull LinearLayout header,
      @NonNull ImageView ivCover, @NonNull LinearLayout llActions,
      @NonNull LinearLayout llProgress, @NonNull ScrollView scrollContainer,
      @NonNull SeekBar seekbar, @NonNull TextView tvBookName, @NonNull TextView tvChapter,
      @NonNull TextView tvContentPreview, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvTotalTime, @NonNull TextView tvVoiceCurrent) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.btnAddBookshelf = btnAddBookshelf;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPlaylist = btnPlaylist;
    this.btnPrev = btnPrev;
    this.btnReadOriginal = btnReadOriginal;
    this.btnSpeed = btnSpeed;
    this.btnTimer = btnTimer;
    this.btnVoiceSettings = btnVoiceSettings;
    this.clPlayback = clPlayback;
    this.header = header;
    this.ivCover = ivCover;
    this.llActions = llActions;
    this.llProgress = llProgress;
    this.scrollContainer = scrollContainer;
    this.seekbar = seekbar;
    this.tvBookName = tvBookName;
    this.tvChapter = tvChapter;
    this.tvContentPreview = tvContentPreview;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.tvVoiceCurrent = tvVoiceCurrent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root element's layout_ attributes have nothing to resolve
    // against and are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than the parent, which
    // keeps the cast in bind valid.
    View root = inflater.inflate(R.layout.activity_listen, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names it in the error.
    int id;
    // Ids are checked in alphabetical order, bottom_container first and tv_voice_current last; if
    // for example btn_play and seekbar were both missing, the error would name btn_play, and only
    // after that is present would seekbar be reported.
    missingId: {
      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_add_bookshelf;
      TextView btnAddBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBookshelf == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play;
      // The type check happens at assignment: if btn_play were an ImageView in the layout, this
      // line throws ClassCastException rather than the missing-view NullPointerException.
      CardView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_playlist;
      TextView btnPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (btnPlaylist == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btn_read_original;
      CardView btnReadOriginal = ViewBindings.findChildViewById(rootView, id);
      if (btnReadOriginal == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btn_timer;
      TextView btnTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer == null) {
        break missingId;
      }

      id = R.id.btn_voice_settings;
      CardView btnVoiceSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceSettings == null) {
        break missingId;
      }

      id = R.id.cl_playback;
      ConstraintLayout clPlayback = ViewBindings.findChildViewById(rootView, id);
      if (clPlayback == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ll_actions;
      LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
      if (llActions == null) {
        break missingId;
      }

      id = R.id.ll_progress;
      LinearLayout llProgress = ViewBindings.findChildViewById(rootView, id);
      if (llProgress == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_chapter;
      TextView tvChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvChapter == null) {
        break missingId;
      }

      id = R.id.tv_content_preview;
      TextView tvContentPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvContentPreview == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.tv_voice_current;
      TextView tvVoiceCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceCurrent == null) {
        break missingId;
      }

      // The twenty-four arguments follow the constructor's parameter order; many TextViews and
      // ImageViews sit side by side, so a swapped pair compiles but wires the wrong view to a
      // field.
      return new ActivityListenBinding((ConstraintLayout) rootView, bottomContainer,
          btnAddBookshelf, btnBack, btnNext, btnPlay, btnPlaylist, btnPrev, btnReadOriginal,
          btnSpeed, btnTimer, btnVoiceSettings, clPlayback, header, ivCover, llActions, llProgress,
          scrollContainer, seekbar, tvBookName, tvChapter, tvContentPreview, tvCurrentTime,
          tvTotalTime, tvVoiceCurrent);
    }
    // getResourceName yields package:type/entry, e.g. the app package followed by :id/seekbar,
    // which is appended to the fixed prefix in the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
