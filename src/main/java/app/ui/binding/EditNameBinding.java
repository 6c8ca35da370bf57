/*
 * Gives typed access to the controller_edit_name dialog layout: a background view, a container, a
 * text input with its EditText, and two buttons, all under a FrameLayout root. inflate builds and
 * optionally attaches the tree, then delegates to bind. bind looks up six children by id in a
 * fixed order and creates the holder only if all six are found. Otherwise it throws with the first
 * missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditNameBinding implements ViewBinding {
  private final FrameLayout root;

  public final View dialogBackground;

  public final LinearLayout dialogContainer;

  /**
   * This holds the same FrameLayout as root. It comes from a direct cast of rootView, not from an
   * id lookup.
   */
  public final FrameLayout rootFrame;

  public final Button dismissButton;

  public final TextInputLayout nameInputLayout;

  public final EditText nameTextView;

  public final Button okButton;

  private EditNameBinding(FrameLayout root, View dialogBackground,
      LinearLayout dialogContainer, FrameLayout rootFrame,
      Button dismissButton, TextInputLayout nameInputLayout,
      EditText nameTextView, Button okButton) {
    this.root = root;
    this.dialogBackground = dialogBackground;
    this.dialogContainer = dialogContainer;
    this.rootFrame = rootFrame;
    this.dismissButton = dismissButton;
    this.nameInputLayout = nameInputLayout;
    this.nameTextView = nameTextView;
    this.okButton = okButton;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static EditNameBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_edit_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditNameBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // The XML id here is dialog_background, while the field is named dialogBackground. Only the
      // id has to match the layout; the field name is independent of it.
      id = R.id.dialog_background;
      View dialogBackground = ViewBindings.findChildViewById(rootView, id);
      if (dialogBackground == null) {
        break missingId;
      }

      id = R.id.dialogContainer;
      LinearLayout dialogContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // Because this cast comes between two lookups, a root that is not a FrameLayout throws
      // ClassCastException only after dialog_background and dialogContainer have been found. In
      // that case dismissButton is never searched for.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.dismissButton;
      Button dismissButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.nameInputLayout;
      TextInputLayout nameInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      // The EditText is found by its own id, separately from nameInputLayout. The search reaches
      // below the root's direct children, so a field nested inside the input layout is still
      // found.
      EditText nameTextView = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The constructor receives the root twice: once cast to FrameLayout as root, and once as
      // rootFrame.
      return new EditNameBinding((FrameLayout) rootView, dialogBackground, dialogContainer,
          rootFrame, dismissButton, nameInputLayout, nameTextView, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
