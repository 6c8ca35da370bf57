/*
 * Binds the controller_units layout: a FrameLayout root, reused as the container field, holding an
 * EmptyListHint, a plain scrollDisabler view and a RecyclerView. inflate builds the tree
 * unattached and optionally adds it to parent. bind finds the three children in order and throws
 * at the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.wialon.presentation.support.views.EmptyListHint;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UnitsListBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  public final EmptyListHint noUnitsHint;

  public final View scrollDisabler;

  public final RecyclerView unitsRecyclerView;

  private UnitsListBinding(FrameLayout rootView, FrameLayout container,
      EmptyListHint noUnitsHint, View scrollDisabler,
      RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.container = container;
    this.noUnitsHint = noUnitsHint;
    this.scrollDisabler = scrollDisabler;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static UnitsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitsListBinding bind(View rootView) {
    int id;
    missingId: {
      // container is the root itself, so it needs no lookup and cannot be reported missing.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.noUnitsHint;
      EmptyListHint noUnitsHint = (EmptyListHint) ViewBindings.findChildViewById(rootView, id);
      if (noUnitsHint == null) {
        break missingId;
      }

      id = R.id.scrollDisabler;
      // scrollDisabler is typed only as View, so any view with that ID passes without a cast.
      View scrollDisabler = ViewBindings.findChildViewById(rootView, id);
      if (scrollDisabler == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      // All three lookups have succeeded here; rootView and container refer to the same
      // FrameLayout.
      return new UnitsListBinding((FrameLayout) rootView, container, noUnitsHint, scrollDisabler,
          unitsRecyclerView);
    }
    // id still holds the ID of the view that was not found, for example unitsRecyclerView when
    // only the first two lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
