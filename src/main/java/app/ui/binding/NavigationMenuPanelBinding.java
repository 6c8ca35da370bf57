/*
 * Inflates or wraps the navigation menu panel and exposes its root ConstraintLayout with a bottom
 * area, a content frame, a divider and a navigation list. inflate builds the tree and passes it to
 * bind. bind resolves the four children by id in a fixed order and either builds the binding or
 * throws with the resource name of the first id it cannot find. Unlike the other bindings, no
 * field aliases the root, so the root is reached only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class NavigationMenuPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout bottomView;

  /**
   * A FrameLayout child found by the contentView id, separate from the root.
   */
  public final FrameLayout contentView;

  public final View divider;

  public final RecyclerView navigationView;

  private NavigationMenuPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomView, @NonNull FrameLayout contentView, @NonNull View divider,
      @NonNull RecyclerView navigationView) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.contentView = contentView;
    this.divider = divider;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMenuPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. Attaching happens on the next line when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.navigation_menu_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationMenuPanelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.bottomView;
      ConstraintLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.contentView;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.navigationView;
      // A RecyclerView is expected under the navigationView id. A view of another class there
      // fails with ClassCastException at this assignment.
      RecyclerView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups, so a wrong root type surfaces last.
      return new NavigationMenuPanelBinding((ConstraintLayout) rootView, bottomView, contentView,
          divider, navigationView);
    }
    // For example, if divider is absent, id is R.id.divider and navigationView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
