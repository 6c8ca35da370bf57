/*
 * Gives callers typed access to the five child views of one command list row, built from the
 * item_command layout. A caller either calls inflate, which builds the row and passes it to bind,
 * or calls bind directly on a row view that already exists. bind looks up each child by id and
 * either returns a binding with every field set, or throws a NullPointerException naming the first
 * id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class CommandItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView arrowImageView;

  public final TextView commandTextView;

  public final View divider;

  public final TextView notSupportedForTextView;

  public final AppCompatImageView notSupportedImageView;

  private CommandItemBinding(ConstraintLayout rootView,
      AppCompatImageView arrowImageView, TextView commandTextView,
      View divider, TextView notSupportedForTextView,
      AppCompatImageView notSupportedImageView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.commandTextView = commandTextView;
    this.divider = divider;
    this.notSupportedForTextView = notSupportedForTextView;
    this.notSupportedImageView = notSupportedImageView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CommandItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater give the root layout params from that
    // parent. Attaching, when asked, is done as a separate step, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommandItemBinding bind(View rootView) {
    int id;
    // Each step stores the id before searching, so a break out of this block leaves id holding the
    // first missing view in checking order. If both commandTextView and divider are absent, only
    // commandTextView is reported.
    missingId: {
      id = R.id.arrowImageView;
      AppCompatImageView arrowImageView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.commandTextView;
      TextView commandTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (commandTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.notSupportedForTextView;
      TextView notSupportedForTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notSupportedForTextView == null) {
        break missingId;
      }

      id = R.id.notSupportedImageView;
      AppCompatImageView notSupportedImageView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (notSupportedImageView == null) {
        break missingId;
      }

      // The cast assumes the row's top view is a ConstraintLayout; any other type fails with
      // ClassCastException rather than the missing-view message.
      return new CommandItemBinding((ConstraintLayout) rootView, arrowImageView, commandTextView,
          divider, notSupportedForTextView, notSupportedImageView);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
