/*
 * Binds the controller_video_settings layout: a CoordinatorLayout root and five descendants, with
 * the root also exposed as coordinatorLayout. inflate builds the tree detached, attaches it if
 * asked, and always finishes in bind. bind checks the five child ids in field order and stops at
 * the first one absent, then reports it by resource name. No binding is built unless every lookup
 * succeeded. The root cast happens between lookups, so a root of the wrong type fails after
 * progressBar is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.TitleSubtitleView;
import com.jalberix.wialon_local_1504.R;

public final class VideoSettingsBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final ConstraintLayout cameraSettingsConstraint;

  public final RecyclerView camerasRecyclerView;

  public final FrameLayout progressBar;

  /**
   * The root view itself, not a descendant, so it is identical to what getRoot returns.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final TitleSubtitleView setOfCameras;

  public final Toolbar toolbar;

  private VideoSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout cameraSettingsConstraint,
      @NonNull RecyclerView camerasRecyclerView, @NonNull FrameLayout progressBar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TitleSubtitleView setOfCameras,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cameraSettingsConstraint = cameraSettingsConstraint;
    this.camerasRecyclerView = camerasRecyclerView;
    this.progressBar = progressBar;
    this.coordinatorLayout = coordinatorLayout;
    this.setOfCameras = setOfCameras;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view equal to the layout root that bind
    // casts; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.controller_video_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cameraSettingsConstraint;
      ConstraintLayout cameraSettingsConstraint = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsConstraint == null) {
        break missingId;
      }

      id = R.id.camerasRecyclerView;
      RecyclerView camerasRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (camerasRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The field is a FrameLayout despite its name, so a view with this id of another class fails
      // the assignment with ClassCastException.
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Not found by id: findChildViewById looks only beneath rootView, so the root is used
      // directly. No id is assigned first, so a later failure reports its own id.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.setOfCameras;
      // Must resolve to the app's TitleSubtitleView class, or the assignment throws
      // ClassCastException before the null check.
      TitleSubtitleView setOfCameras = ViewBindings.findChildViewById(rootView, id);
      if (setOfCameras == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All five children are known non-null at this point; the constructor just stores them.
      return new VideoSettingsBinding((CoordinatorLayout) rootView, cameraSettingsConstraint,
          camerasRecyclerView, progressBar, coordinatorLayout, setOfCameras, toolbar);
    }
    // id is the one whose lookup failed, e.g. R.id.setOfCameras, and appears as its full resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
