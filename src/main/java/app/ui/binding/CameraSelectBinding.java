/*
 * Gives typed access to the views of the camera selection layout. inflate builds the view tree
 * from controller_camera_select and hands its root to bind. bind looks up five child views by id
 * and stops at the first one that is missing. It then either builds the binding or throws a
 * NullPointerException naming that view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the camera selection dialog: the cameras' radio buttons in a scrolling container,
 * the confirm and cancel buttons, and the background that closes the dialog.
 */
public final class CameraSelectBinding implements ViewBinding {
  /**
   * The inflated root, which getRoot returns; bind casts it to FrameLayout before storing it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final View closeButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final ScrollView scrollContainer;

  private CameraSelectBinding(@NonNull FrameLayout rootView, @NonNull Button cancelButton,
      @NonNull View closeButton, @NonNull Button okButton, @NonNull RadioGroup radioGroup,
      @NonNull ScrollView scrollContainer) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.okButton = okButton;
    this.radioGroup = radioGroup;
    this.scrollContainer = scrollContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so parent only lends layout params and addView does the
    // adding. With attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.controller_camera_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraSelectBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id just tried, so a break leaves it naming the first missing view, and
    // later views go unchecked.
    missingId: {
      id = R.id.cancelButton;
      // The result type is inferred from the variable, so a view of another class under this id
      // throws ClassCastException rather than the missing-view error.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      // Reached only after all five lookups succeeded; a root that is not a FrameLayout still
      // throws ClassCastException here.
      return new CameraSelectBinding((FrameLayout) rootView, cancelButton, closeButton, okButton,
          radioGroup, scrollContainer);
    }
    // Reached only through a break; getResourceName gives the full package:type/entry name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
