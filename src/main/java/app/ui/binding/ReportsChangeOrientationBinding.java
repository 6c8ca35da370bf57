/*
 * Gives typed access to the controller_reports_change_orientation dialog layout: two radio buttons
 * inside a radio group, a title, a container, a clickable background, and OK and dismiss buttons
 * under a FrameLayout root. inflate builds and optionally attaches the tree, then calls bind. bind
 * looks up eight children by id in a fixed order and casts the root itself. If any child is
 * missing, it throws with that id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportsChangeOrientationBinding implements ViewBinding {
  private final FrameLayout root;

  /**
   * This radio button is looked up on its own by id. Its grouping with portraitRadioButton under
   * radioGroup comes from the layout, not from this class.
   */
  public final RadioButton albumRadioButton;

  public final Button dismissButton;

  public final Button okButton;

  public final View clickableBackground;

  public final LinearLayout dialogContainer;

  public final TextView dialogTitle;

  /**
   * This is the same FrameLayout instance as root, obtained by casting rootView directly rather
   * than by an id lookup.
   */
  public final FrameLayout rootFrame;

  public final RadioButton portraitRadioButton;

  public final RadioGroup radioGroup;

  private ReportsChangeOrientationBinding(FrameLayout root,
      RadioButton albumRadioButton, Button dismissButton,
      Button okButton, View clickableBackground,
      LinearLayout dialogContainer, TextView dialogTitle,
      FrameLayout rootFrame, RadioButton portraitRadioButton,
      RadioGroup radioGroup) {
    this.root = root;
    this.albumRadioButton = albumRadioButton;
    this.dismissButton = dismissButton;
    this.okButton = okButton;
    this.clickableBackground = clickableBackground;
    this.dialogContainer = dialogContainer;
    this.dialogTitle = dialogTitle;
    this.rootFrame = rootFrame;
    this.portraitRadioButton = portraitRadioButton;
    this.radioGroup = radioGroup;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static ReportsChangeOrientationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_reports_change_orientation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportsChangeOrientationBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.albumRadioButton;
      RadioButton albumRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (albumRadioButton == null) {
        break missingId;
      }

      // The XML id is btn_dismiss, while the field is dismissButton. A missing view is reported as
      // id/btn_dismiss.
      id = R.id.btn_dismiss;
      Button dismissButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      // okButton is likewise bound from the id btn_ok, so the error text for a missing OK button
      // uses that id rather than the field name.
      id = R.id.btn_ok;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      LinearLayout dialogContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here. That happens after the
      // first six lookups succeed and before portraitRadioButton is checked.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.portraitRadioButton;
      RadioButton portraitRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (portraitRadioButton == null) {
        break missingId;
      }

      // The group is looked up by its own id, radio_group. It is found even if the radio buttons
      // above are its children, because the search goes below the root's direct children.
      id = R.id.radio_group;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups succeeded. rootView is passed twice: once
      // as root and once as rootFrame.
      return new ReportsChangeOrientationBinding((FrameLayout) rootView, albumRadioButton,
          dismissButton, okButton, clickableBackground, dialogContainer, dialogTitle, rootFrame,
          portraitRadioButton, radioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
