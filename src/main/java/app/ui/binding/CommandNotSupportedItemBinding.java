/*
 * Wraps a row built from the item_command_not_supported layout and exposes its divider, icon and
 * name views as typed fields. inflate creates the row and hands it to bind. bind resolves the
 * three children by id, stops at the first one that is absent and throws with that id's resource
 * name; otherwise it returns a binding whose fields are all non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class CommandNotSupportedItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View divider;

  public final IconImageView unitIconImageView;

  public final TextView unitNameTextView;

  private CommandNotSupportedItemBinding(ConstraintLayout rootView,
      View divider, IconImageView unitIconImageView,
      TextView unitNameTextView) {
    this.rootView = rootView;
    this.divider = divider;
    this.unitIconImageView = unitIconImageView;
    this.unitNameTextView = unitNameTextView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CommandNotSupportedItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the separate addView call means a null
    // parent is only allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.item_command_not_supported, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommandNotSupportedItemBinding bind(View rootView) {
    int id;
    // The checking order is divider, then icon, then name, and only the first absent one is named
    // in the exception.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      // A view of another class under this id fails the cast with ClassCastException before the
      // null check is reached.
      IconImageView unitIconImageView = (IconImageView) ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.unitNameTextView;
      TextView unitNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitNameTextView == null) {
        break missingId;
      }

      return new CommandNotSupportedItemBinding((ConstraintLayout) rootView, divider,
          unitIconImageView, unitNameTextView);
    }
    // id still holds the value set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
