/*
 * Gives typed access to the thirteen child views of the full-screen video screen, whose root is a
 * CoordinatorLayout. inflate builds the view tree from controller_fullscreen_video and passes its
 * root to bind. bind resolves each child by id in a fixed order and either returns a binding with
 * every field set, or throws a NullPointerException naming the first id it could not find. Callers
 * keep the returned object and use its fields instead of searching the tree themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingViewFullScreen;
import com.jalberix.wialon_local_1504.R;

public final class FullscreenVideoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  public final ConstraintLayout footer;

  public final StreamingViewFullScreen fullScreenStreamView;

  public final ImageView imageMapClose;

  public final ConstraintLayout layout;

  public final FrameLayout mapBorder;

  public final CardView mapClose;

  public final FrameLayout mapContainer;

  public final RelativeLayout mapContainerClicker;

  public final AppCompatImageView mapIcon;

  public final AppCompatImageView pauseIcon;

  public final AppCompatImageView playIcon;

  public final Toolbar toolbar;

  private FullscreenVideoBinding(CoordinatorLayout rootView,
      AppBarLayout appBar, ConstraintLayout footer,
      StreamingViewFullScreen fullScreenStreamView, ImageView imageMapClose,
      ConstraintLayout layout, FrameLayout mapBorder, CardView mapClose,
      FrameLayout mapContainer, RelativeLayout mapContainerClicker,
      AppCompatImageView mapIcon, AppCompatImageView pauseIcon,
      AppCompatImageView playIcon, Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.footer = footer;
    this.fullScreenStreamView = fullScreenStreamView;
    this.imageMapClose = imageMapClose;
    this.layout = layout;
    this.mapBorder = mapBorder;
    this.mapClose = mapClose;
    this.mapContainer = mapContainer;
    this.mapContainerClicker = mapContainerClicker;
    this.mapIcon = mapIcon;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static FullscreenVideoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params here. Adding the view is a separate step
    // below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.controller_fullscreen_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FullscreenVideoBinding bind(View rootView) {
    int id;
    // Lookups run in field order. The id is stored before each search so that a break leaves it
    // naming the failed view. For example, if mapBorder and toolbar are both absent, the exception
    // reports mapBorder, because it is checked first.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.fullScreenStreamView;
      // The streaming view is a custom class. A plain view under this id fails the cast with
      // ClassCastException instead of producing the missing-id message.
      StreamingViewFullScreen fullScreenStreamView =
          (StreamingViewFullScreen) ViewBindings.findChildViewById(rootView, id);
      if (fullScreenStreamView == null) {
        break missingId;
      }

      id = R.id.imageMapClose;
      ImageView imageMapClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMapClose == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the view named layout is a
      // ConstraintLayout inside the tree, distinct from the CoordinatorLayout root.
      id = R.id.layout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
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
      RelativeLayout mapContainerClicker =
          (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainerClicker == null) {
        break missingId;
      }

      id = R.id.mapIcon;
      AppCompatImageView mapIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      id = R.id.pauseIcon;
      AppCompatImageView pauseIcon =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.playIcon;
      AppCompatImageView playIcon =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The root cast requires the top view to
      // be a CoordinatorLayout.
      return new FullscreenVideoBinding((CoordinatorLayout) rootView, appBar, footer, fullScreenStreamView, imageMapClose, layout, mapBorder, mapClose, mapContainer, mapContainerClicker, mapIcon, pauseIcon, playIcon, toolbar);
    }
    // getResourceName converts the stored id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
