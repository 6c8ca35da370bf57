/*
 * Binds the report templates screen from controller_reports_templates: a search field, a list, an
 * empty-state text and a toolbar under a CoordinatorLayout root. inflate builds the tree and calls
 * bind. bind resolves the children by id and returns a binding with non-null fields, or throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon_local_1504.R;

public final class ReportsTemplatesBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final TextView noTemplatesTextView;

  public final RecyclerView recyclerView;

  public final CoordinatorLayout rootLayout;

  public final SearchView templatesSearchView;

  public final Toolbar toolbar;

  private ReportsTemplatesBinding(CoordinatorLayout rootView,
      TextView noTemplatesTextView, RecyclerView recyclerView,
      CoordinatorLayout rootLayout, SearchView templatesSearchView,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.noTemplatesTextView = noTemplatesTextView;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.templatesSearchView = templatesSearchView;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ReportsTemplatesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only; attaching is a separate addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.controller_reports_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportsTemplatesBinding bind(View rootView) {
    int id;
    // id is set before every search so that breaking out of this block leaves the first missing id
    // in it.
    missingId: {
      id = R.id.noTemplatesTextView;
      TextView noTemplatesTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noTemplatesTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootLayout is the root view itself, cast rather than searched, because findChildViewById
      // looks only among the root's children. rootLayout and the root field end up as the same
      // object. A root of another type fails here with ClassCastException, after the first two
      // lookups have succeeded.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.templatesSearchView;
      SearchView templatesSearchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
      if (templatesSearchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // By this point every looked-up field is non-null.
      return new ReportsTemplatesBinding((CoordinatorLayout) rootView, noTemplatesTextView,
          recyclerView, rootLayout, templatesSearchView, toolbar);
    }
    // Converts the failed id into its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
