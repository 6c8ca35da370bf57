/*
 * Gives typed access to the four child views of item_dashboard_state under a LinearLayout root.
 * inflate creates the tree and hands its root to bind. bind finds bottomDivider, icon, stateName
 * and unitCount in that order and throws a NullPointerException naming the first one that is
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of one unit state row of the dashboard: its icon, name, unit count and the
 * divider below it.
 */
public final class StateItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the searched view to LinearLayout.
   */
  private final LinearLayout root;

  public final View bottomDivider;

  public final ImageView icon;

  public final TextView stateName;

  public final TextView unitCount;

  private StateItemBinding(LinearLayout root, View bottomDivider, ImageView icon,
      TextView stateName, TextView unitCount) {
    this.root = root;
    this.bottomDivider = bottomDivider;
    this.icon = icon;
    this.stateName = stateName;
    this.unitCount = unitCount;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static StateItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only lends layout params here. With attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.item_dashboard_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StateItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.icon;
      // The explicit cast has the same effect as an inferred type: a view of another class under
      // this id throws ClassCastException, while a null result passes the cast and reaches the
      // check below.
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.stateName;
      TextView stateName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stateName == null) {
        break missingId;
      }

      id = R.id.unitCount;
      TextView unitCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitCount == null) {
        break missingId;
      }

      return new StateItemBinding((LinearLayout) rootView, bottomDivider, icon, stateName,
          unitCount);
    }
    // Reached only through a break, so id names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
