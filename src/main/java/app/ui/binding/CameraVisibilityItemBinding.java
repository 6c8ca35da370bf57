/*
 * Gives typed access to the item_camera_visibility layout: a check box, a divider and a name label
 * inside a CheckableConstraintLayout root. inflate builds and optionally attaches the tree, then
 * calls bind. bind looks up three children by id and throws, naming the first missing one, if any
 * is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalberix.wialon.presentation.support.views.CheckableConstraintLayout;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraVisibilityItemBinding implements ViewBinding {
  private final CheckableConstraintLayout root;

  public final CheckBox checkBox;

  /**
   * This is the same object as root. bind casts rootView once for this field and once for root, so
   * both refer to the top view rather than to a child found by id.
   */
  public final CheckableConstraintLayout rootLayout;

  public final View divider;

  public final TextView unitNameTextView;

  private CameraVisibilityItemBinding(CheckableConstraintLayout root,
      CheckBox checkBox, CheckableConstraintLayout rootLayout,
      View divider, TextView unitNameTextView) {
    this.root = root;
    this.checkBox = checkBox;
    this.rootLayout = rootLayout;
    this.divider = divider;
    this.unitNameTextView = unitNameTextView;
  }

  @Override
  public CheckableConstraintLayout getRoot() {
    return root;
  }

  public static CameraVisibilityItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_camera_visibility, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraVisibilityItemBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // This view is not looked up by id, so it cannot cause a break. If rootView is not a
      // CheckableConstraintLayout, the cast throws ClassCastException here, before the divider is
      // checked.
      CheckableConstraintLayout rootLayout = (CheckableConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.unitNameTextView;
      TextView unitNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitNameTextView == null) {
        break missingId;
      }

      // This line is reached only after checkBox, divider and unitNameTextView were all found, so
      // none of the constructor arguments is null.
      return new CameraVisibilityItemBinding((CheckableConstraintLayout) rootView, checkBox,
          rootLayout, divider, unitNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
