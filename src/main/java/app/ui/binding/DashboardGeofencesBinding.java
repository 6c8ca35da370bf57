/*
 * Gives typed access to the views of the controller_dashboard_geofences layout: a
 * CoordinatorLayout root and four descendants held in final fields. inflate builds the view tree,
 * attaches it to the parent only on request, and then hands the root to bind. bind looks up each
 * child id in a fixed order and either builds the binding or throws naming the first id it could
 * not find. A binding therefore exists only when all four children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class DashboardGeofencesBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final TextView noUnitsTextView;

  public final FrameLayout progressBar;

  public final RecyclerView recyclerView;

  public final Toolbar toolbar;

  private DashboardGeofencesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView noUnitsTextView, @NonNull FrameLayout progressBar,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.noUnitsTextView = noUnitsTextView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardGeofencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater build the root's layout params from
    // the parent. Attaching is done separately below so that bind receives the layout's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.controller_dashboard_geofences, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardGeofencesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.noUnitsTextView;
      TextView noUnitsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every lookup has passed, so a missing child is reported before
      // a root of the wrong type would fail here.
      return new DashboardGeofencesBinding((CoordinatorLayout) rootView, noUnitsTextView,
          progressBar, recyclerView, toolbar);
    }
    // If, for example, only the toolbar is absent, id still holds R.id.toolbar and the message
    // ends in the package-qualified name ending id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
