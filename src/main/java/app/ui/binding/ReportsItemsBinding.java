/*
 * Gives typed access to the controller_reports_items screen: a toolbar, a search view, a list, a
 * progress bar and an empty-state label under a CoordinatorLayout root. inflate builds the tree,
 * attaches it to the parent only when asked, and delegates to bind. bind looks up five children by
 * id and casts the root. It returns a holder only when every child is found, and otherwise throws
 * with the first missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportsItemsBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final TextView noObjectsTextView;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  /**
   * This is the same CoordinatorLayout object as root, stored under a second name. It is taken
   * from rootView by a cast, not found by id.
   */
  public final CoordinatorLayout rootLayout;

  public final SearchView searchView;

  public final Toolbar toolbar;

  private ReportsItemsBinding(CoordinatorLayout root, TextView noObjectsTextView,
      ProgressBar progressBar, RecyclerView recyclerView,
      CoordinatorLayout rootLayout, SearchView searchView,
      Toolbar toolbar) {
    this.root = root;
    this.noObjectsTextView = noObjectsTextView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  public static ReportsItemsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_reports_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportsItemsBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, when a lookup breaks out, the error names that view.
      // With noObjectsTextView checked first, its absence is reported even if later views are also
      // missing.
      id = R.id.noObjectsTextView;
      TextView noObjectsTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noObjectsTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This cast sits between the recyclerView and searchView lookups. A root of another type
      // therefore throws ClassCastException before the search view is checked.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.searchView;
      SearchView searchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All five lookups returned non-null views by this point. The root cast to CoordinatorLayout
      // is passed both as root and as rootLayout.
      return new ReportsItemsBinding((CoordinatorLayout) rootView, noObjectsTextView, progressBar,
          recyclerView, rootLayout, searchView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
