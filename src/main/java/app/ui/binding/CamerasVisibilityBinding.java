/*
 * Binds the controller_cameras_visibility layout, whose root must be a CoordinatorLayout holding a
 * ConstraintLayout, a RecyclerView and a Toolbar. inflate inflates the layout and delegates to
 * bind. bind returns a binding only when these three children are found, and otherwise throws
 * naming the first id it could not find. The root also serves as containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class CamerasVisibilityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout cameraSettingsConstraint;

  @NonNull
  public final RecyclerView camerasRecyclerView;

  /**
   * Same object as the private root; bind assigns it by cast rather than finding it by id.
   */
  @NonNull
  public final CoordinatorLayout containerLayout;

  @NonNull
  public final Toolbar toolbar;

  private CamerasVisibilityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout cameraSettingsConstraint,
      @NonNull RecyclerView camerasRecyclerView, @NonNull CoordinatorLayout containerLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cameraSettingsConstraint = cameraSettingsConstraint;
    this.camerasRecyclerView = camerasRecyclerView;
    this.containerLayout = containerLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it.
   * Inflating unattached first lets a non-null parent supply layout parameters without attaching
   * the root.
   */
  @NonNull
  public static CamerasVisibilityBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_cameras_visibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamerasVisibilityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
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

      // The cast sits between lookups: a root that is not a CoordinatorLayout but has both earlier
      // children fails here with ClassCastException before the toolbar is checked.
      CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new CamerasVisibilityBinding((CoordinatorLayout) rootView,
          cameraSettingsConstraint, camerasRecyclerView, containerLayout, toolbar);
    }
    // For example, a root missing only camerasRecyclerView leaves id at that value, so the message
    // names it and the toolbar is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
