/*
 * Inflates or wraps the groups screen layout and exposes its root FrameLayout and three required
 * children as final fields. inflate builds the view tree and hands it to bind. bind resolves each
 * child by id and either builds the binding or throws with the resource name of the first id it
 * cannot find. Beyond these view references the binding keeps no state, and each instance belongs
 * to one view tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.EmptyListHint;
import com.jalberix.wialon_local_1504.R;

public final class ControllerGroupsBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root itself, so it is not a separate
   * child view.
   */
  public final FrameLayout container;

  public final EmptyListHint noGroupsHint;

  public final RecyclerView recyclerView;

  public final View scrollDisabler;

  private ControllerGroupsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull EmptyListHint noGroupsHint, @NonNull RecyclerView recyclerView,
      @NonNull View scrollDisabler) {
    this.rootView = rootView;
    this.container = container;
    this.noGroupsHint = noGroupsHint;
    this.recyclerView = recyclerView;
    this.scrollDisabler = scrollDisabler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root from the parent's layout params
    // without attaching it. Attaching happens on the next line only when requested, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.controller_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerGroupsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with ClassCastException
      // rather than the missing-view message.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.noGroupsHint;
      EmptyListHint noGroupsHint = ViewBindings.findChildViewById(rootView, id);
      if (noGroupsHint == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollDisabler;
      View scrollDisabler = ViewBindings.findChildViewById(rootView, id);
      if (scrollDisabler == null) {
        break missingId;
      }

      return new ControllerGroupsBinding((FrameLayout) rootView, container, noGroupsHint,
          recyclerView, scrollDisabler);
    }
    // id still holds the last value assigned before the break. If recyclerView is absent, id is
    // R.id.recyclerView, and the message ends with a name of the form package:id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
