/*
 * Gives typed access to the views of the item_camera_settings layout, so callers do not have to
 * look views up themselves. inflate builds the view tree from that layout, adds it to the parent
 * if asked, and then passes it to bind. bind can also be called directly on a tree inflated
 * elsewhere. bind finds ten views by id in a fixed order and creates the holder only when every
 * one of them is found. If any is missing, it throws with the name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon.presentation.support.views.BackPressedEditText;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraSettingsItemBinding implements ViewBinding {
  /**
   * This is the layout's top view. bind casts rootView to ConstraintLayout only after all ten
   * lookups succeed, so a root of another type fails with ClassCastException at that last step.
   */
  private final ConstraintLayout root;

  public final FrameLayout autoSaveLayer;

  public final AppCompatCheckBox autoSaveSwitch;

  public final TextView autoSaveTextView;

  public final FrameLayout background;

  public final View bottomDivider;

  public final BackPressedEditText cameraName;

  public final FrameLayout cameraNameLayer;

  public final View middleDivider;

  public final TextView titleTextView;

  public final View topDivider;

  private CameraSettingsItemBinding(ConstraintLayout root,
      FrameLayout autoSaveLayer, AppCompatCheckBox autoSaveSwitch,
      TextView autoSaveTextView, FrameLayout background,
      View bottomDivider, BackPressedEditText cameraName,
      FrameLayout cameraNameLayer, View middleDivider,
      TextView titleTextView, View topDivider) {
    this.root = root;
    this.autoSaveLayer = autoSaveLayer;
    this.autoSaveSwitch = autoSaveSwitch;
    this.autoSaveTextView = autoSaveTextView;
    this.background = background;
    this.bottomDivider = bottomDivider;
    this.cameraName = cameraName;
    this.cameraNameLayer = cameraNameLayer;
    this.middleDivider = middleDivider;
    this.titleTextView = titleTextView;
    this.topDivider = topDivider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static CameraSettingsItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent so that its layout attributes are built for that
    // parent's type. Passing false means the view is not attached during inflation. Attaching
    // happens on the next lines, and only when asked, so bind works on the same root in both
    // cases.
    View root = inflater.inflate(R.layout.item_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraSettingsItemBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id of the view
      // that was just found missing. Because of this, the lookup order decides which id the error
      // names when several views are absent.
      id = R.id.autoSaveLayer;
      // findChildViewById returns null when rootView holds no view with this id, and that triggers
      // the break. If a view is found but is not a FrameLayout, this cast throws
      // ClassCastException instead.
      FrameLayout autoSaveLayer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (autoSaveLayer == null) {
        break missingId;
      }

      id = R.id.autoSaveSwitch;
      AppCompatCheckBox autoSaveSwitch = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (autoSaveSwitch == null) {
        break missingId;
      }

      id = R.id.autoSaveTextView;
      TextView autoSaveTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autoSaveTextView == null) {
        break missingId;
      }

      id = R.id.background;
      FrameLayout background = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.cameraName;
      BackPressedEditText cameraName = (BackPressedEditText) ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.cameraNameLayer;
      FrameLayout cameraNameLayer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraNameLayer == null) {
        break missingId;
      }

      id = R.id.middleDivider;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      return new CameraSettingsItemBinding((ConstraintLayout) rootView, autoSaveLayer,
          autoSaveSwitch, autoSaveTextView, background, bottomDivider, cameraName, cameraNameLayer,
          middleDivider, titleTextView, topDivider);
    }
    // getResourceName turns the integer id into its package:type/entry name. A missing
    // autoSaveSwitch, for example, gives a message ending in id/autoSaveSwitch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
