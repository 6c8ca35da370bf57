/*
 * Binds the controller_move_out_alert layout: a ConstraintLayout root with a close button and a
 * text view. inflate creates it detached and optionally adds it to parent. bind looks up the two
 * children and fails on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MoveOutAlertBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatButton buttonClose;

  public final ConstraintLayout layout;

  public final TextView textView;

  private MoveOutAlertBinding(ConstraintLayout rootView,
      AppCompatButton buttonClose, ConstraintLayout layout,
      TextView textView) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.layout = layout;
    this.textView = textView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MoveOutAlertBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_move_out_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MoveOutAlertBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.buttonClose;
      AppCompatButton buttonClose = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // layout is the root itself, so it is taken by cast without lookup and can never be the
      // missing view. A root that is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView and layout are the same object, held in two fields.
      return new MoveOutAlertBinding((ConstraintLayout) rootView, buttonClose, layout, textView);
    }
    // Reached only after a break, when id still holds the ID of buttonClose or textView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
