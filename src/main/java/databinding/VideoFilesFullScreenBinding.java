/*
 * Maps the views of the controller_video_files_full_screen layout to typed fields. inflate creates
 * the view tree and hands it to bind. bind looks up thirteen child views by id, one after another,
 * and constructs the binding only if every one is found. The first missing id ends the lookup, and
 * its resource name is reported in a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView;
import com.jalberix.wialon_local_1504.R;

/** View binding of controller_video_files_full_screen: one video file played full screen. */
public final class VideoFilesFullScreenBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to CoordinatorLayout; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is set once by the constructor and is never null, because bind throws before
   * construction if any of these views is missing.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CardView closeMapButton;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final FrameLayout mapBorder;

  @NonNull
  public final AppCompatImageView mapButton;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final RelativeLayout mapContainerClicker;

  @NonNull
  public final AppCompatImageView pauseIcon;

  @NonNull
  public final AppCompatImageView playIcon;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TimelineView timelineView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, either directly or through inflate.
   */
  private VideoFilesFullScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CardView closeMapButton,
      @NonNull ConstraintLayout footer, @NonNull FrameLayout mapBorder,
      @NonNull AppCompatImageView mapButton, @NonNull FrameLayout mapContainer,
      @NonNull RelativeLayout mapContainerClicker, @NonNull AppCompatImageView pauseIcon,
      @NonNull AppCompatImageView playIcon, @NonNull PlayerView playerView,
      @NonNull ProgressBar progress, @NonNull TimelineView timelineView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.closeMapButton = closeMapButton;
    this.footer = footer;
    this.mapBorder = mapBorder;
    this.mapButton = mapButton;
    this.mapContainer = mapContainer;
    this.mapContainerClicker = mapContainerClicker;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.playerView = playerView;
    this.progress = progress;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFilesFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the root is created without being added to parent; the
    // parent still supplies its layout params when it is non-null.
    View root = inflater.inflate(R.layout.controller_video_files_full_screen, parent, false);
    // Attaching needs a non-null parent; a true flag with a null parent makes this addView call
    // throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFilesFullScreenBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was not found.
    int id;
    // Labelled block: any break jumps past the return to the throw below, so only a complete set
    // of views reaches the constructor.
    missingId: {
      id = R.id.appBar;
      // findChildViewById searches the root's descendants; its generic result is cast at this
      // assignment, so a view of another class fails here with ClassCastException.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.closeMapButton;
      CardView closeMapButton = ViewBindings.findChildViewById(rootView, id);
      if (closeMapButton == null) {
        break missingId;
      }
      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      id = R.id.mapBorder;
      FrameLayout mapBorder = ViewBindings.findChildViewById(rootView, id);
      if (mapBorder == null) {
        break missingId;
      }
      id = R.id.mapButton;
      AppCompatImageView mapButton = ViewBindings.findChildViewById(rootView, id);
      if (mapButton == null) {
        break missingId;
      }
      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }
      id = R.id.mapContainerClicker;
      RelativeLayout mapContainerClicker = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerClicker == null) {
        break missingId;
      }
      id = R.id.pauseIcon;
      AppCompatImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }
      id = R.id.playIcon;
      AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.timelineView;
      TimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The cast assumes the layout's top view is a CoordinatorLayout; another root type makes
      // bind throw ClassCastException.
      return new VideoFilesFullScreenBinding((CoordinatorLayout) rootView, appBar, closeMapButton,
          footer, mapBorder, mapButton, mapContainer, mapContainerClicker, pauseIcon, playIcon,
          playerView, progress, timelineView, toolbar);
    }
    // Turns the numeric id into its resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
