/*
 * Binds the units dashboard screen, giving typed access to a counter text, an empty-state text, a
 * progress frame, the units list, the toolbar and a search view. inflate creates the view tree and
 * optionally attaches it, then delegates to bind. bind is the only way to get an instance: it
 * returns only when all six children are found, and otherwise throws an exception naming the first
 * missing id. The CoordinatorLayout root stays private and is reached through getRoot().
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

import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon_local_1504.R;

public final class DashboardUnitsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView counterTextView;

  @NonNull
  public final TextView noUnitsTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SearchView unitsSearchView;

  private DashboardUnitsBinding(
      @NonNull CoordinatorLayout rootView,
      @NonNull TextView counterTextView, @NonNull TextView noUnitsTextView,
      @NonNull FrameLayout progressBar, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar, @NonNull SearchView unitsSearchView) {
    this.rootView = rootView;
    this.counterTextView = counterTextView;
    this.noUnitsTextView = noUnitsTextView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.unitsSearchView = unitsSearchView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater uses parent only for layout params, and the optional
    // add is done by hand. A true attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.controller_dashboard_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardUnitsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Lookups run from counterTextView to unitsSearchView. If progressBar and toolbar are both
    // missing, only progressBar is named in the error.
    missingId: {
      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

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

      id = R.id.unitsSearchView;
      // The SearchView type here is the app's own class from presentation.support.views, not
      // android.widget.SearchView. A view of another type under this id fails the implicit cast
      // with a ClassCastException.
      SearchView unitsSearchView = ViewBindings.findChildViewById(rootView, id);
      if (unitsSearchView == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root of the wrong type therefore shows
      // up as a ClassCastException only when all six children are present.
      return new DashboardUnitsBinding((CoordinatorLayout) rootView, counterTextView,
          noUnitsTextView, progressBar, recyclerView, toolbar, unitsSearchView);
    }
    // The message ends with the full resource name of the id that failed, such as
    // package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
