/*
 * Gives typed access to the controller_fullscreen_playback layout under a CoordinatorLayout root.
 * That layout holds an app bar with a toolbar, a media player view, a timeline, a progress bar,
 * play, pause, cut, save, map and close icons, and a map panel with its own close control. inflate
 * builds the tree from that layout, attaches it to the parent if requested, and hands it to bind.
 * bind looks up eighteen views by id in a fixed order and creates the holder only when all
 * eighteen are present. If any is absent, it throws a NullPointerException naming the first
 * missing id. Every field is final and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FullscreenPlaybackBinding implements ViewBinding {
  /**
   * This is the top view of the layout. bind casts rootView to CoordinatorLayout only after all
   * eighteen lookups succeed.
   */
  private final CoordinatorLayout root;

  public final AppBarLayout appBar;

  public final AppCompatImageView closeIcon;

  public final AppCompatImageView cutIcon;

  public final ConstraintLayout footer;

  public final ImageView imageMapClose;

  /**
   * This field is filled from the view whose id is plain "layout". The field name and the XML id
   * differ, so renaming one does not rename the other.
   */
  public final ConstraintLayout contentLayout;

  public final FrameLayout mapBorder;

  /**
   * mapClose is a CardView, while imageMapClose is a separate ImageView with its own id. bind
   * requires both to exist, and each one's cast fails if the XML declares a different class.
   */
  public final CardView mapClose;

  public final FrameLayout mapContainer;

  public final RelativeLayout mapContainerClicker;

  public final AppCompatImageView mapIcon;

  public final AppCompatImageView pauseIcon;

  public final AppCompatImageView playIcon;

  public final ProgressBar progress;

  public final AppCompatImageView saveIcon;

  /**
   * The view with id timelineView must be this TimelineView class or a subclass. Any other class
   * makes the cast in bind throw ClassCastException.
   */
  public final TimelineView timelineView;

  public final Toolbar toolbar;

  /**
   * This is held as the media3 PlayerView type, which is declared for the view with id videoView.
   */
  public final PlayerView videoView;

  private FullscreenPlaybackBinding(CoordinatorLayout root,
      AppBarLayout appBar, AppCompatImageView closeIcon,
      AppCompatImageView cutIcon, ConstraintLayout footer,
      ImageView imageMapClose, ConstraintLayout contentLayout,
      FrameLayout mapBorder, CardView mapClose,
      FrameLayout mapContainer, RelativeLayout mapContainerClicker,
      AppCompatImageView mapIcon, AppCompatImageView pauseIcon,
      AppCompatImageView playIcon, ProgressBar progress,
      AppCompatImageView saveIcon, TimelineView timelineView,
      Toolbar toolbar, PlayerView videoView) {
    this.root = root;
    this.appBar = appBar;
    this.closeIcon = closeIcon;
    this.cutIcon = cutIcon;
    this.footer = footer;
    this.imageMapClose = imageMapClose;
    this.contentLayout = contentLayout;
    this.mapBorder = mapBorder;
    this.mapClose = mapClose;
    this.mapContainer = mapContainer;
    this.mapContainerClicker = mapContainerClicker;
    this.mapIcon = mapIcon;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.progress = progress;
    this.saveIcon = saveIcon;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.videoView = videoView;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  public static FullscreenPlaybackBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent for its layout params but is not attached during
    // inflation. Adding it afterwards, only when attachToParent is true, means bind receives the
    // same root in both cases.
    View root = inflater.inflate(R.layout.controller_fullscreen_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FullscreenPlaybackBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before every lookup so that, after a break, it names the view that was
      // just found missing. If both appBar and toolbar were absent, the message would name appBar,
      // because appBar is checked first.
      id = R.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      AppCompatImageView closeIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.cutIcon;
      AppCompatImageView cutIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (cutIcon == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.imageMapClose;
      ImageView imageMapClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMapClose == null) {
        break missingId;
      }

      // This lookup uses R.id.layout, and the result is stored as contentLayout. A missing view
      // here produces a message ending in id/layout, not in contentLayout.
      id = R.id.layout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.mapBorder;
      FrameLayout mapBorder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapBorder == null) {
        break missingId;
      }

      id = R.id.mapClose;
      CardView mapClose = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (mapClose == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.mapContainerClicker;
      // The clickable area over the map is looked up separately from mapContainer. Both must
      // exist, and each must match its declared class: a RelativeLayout here and a FrameLayout for
      // the container.
      RelativeLayout mapContainerClicker = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainerClicker == null) {
        break missingId;
      }

      id = R.id.mapIcon;
      AppCompatImageView mapIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      id = R.id.pauseIcon;
      AppCompatImageView pauseIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.playIcon;
      AppCompatImageView playIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saveIcon;
      AppCompatImageView saveIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = R.id.timelineView;
      TimelineView timelineView = (TimelineView) ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videoView;
      // This is the last of the eighteen checks. A break here means every earlier view was found
      // and only the player view is missing.
      PlayerView videoView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // This line is reached only after all eighteen lookups returned non-null views, so the
      // holder never holds a null field.
      return new FullscreenPlaybackBinding((CoordinatorLayout) rootView, appBar, closeIcon,
          cutIcon, footer, imageMapClose, contentLayout, mapBorder, mapClose, mapContainer,
          mapContainerClicker, mapIcon, pauseIcon, playIcon, progress, saveIcon, timelineView,
          toolbar, videoView);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, a
    // missing saveIcon gives a message ending in id/saveIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
