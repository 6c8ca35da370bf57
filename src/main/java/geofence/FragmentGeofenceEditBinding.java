/*
 * Holds typed references to the geofence editor layout's eight child views, including the custom
 * colour selector, so the editor fragment reads and writes its fields through them. inflate and
 * bind both end in bind, which resolves every view once, in declaration order, and throws on the
 * first that is absent. After that the fields are final and non-null, and getRoot hands the
 * fragment the LinearLayout to return as its view.
 */
package geofence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.geofences.geofencedetails.ColorSelectorView;
import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the geofence editor: the toolbar, the name and description fields, the colour
 * selector, the shape row, the visibility range row, the notification row and the save button.
 */
public final class FragmentGeofenceEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the ViewBinding contract
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final EditText descriptionEditText;

  @NonNull
  public final ColorSelectorView colorSelector;

  @NonNull
  public final TextView shapeTypeTextView;

  @NonNull
  public final TextView visibilityRangeTextView;

  @NonNull
  public final TextView notificationTextView;

  @NonNull
  public final Button saveButton;

  private FragmentGeofenceEditBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull EditText nameEditText, @NonNull EditText descriptionEditText,
      @NonNull ColorSelectorView colorSelector, @NonNull TextView shapeTypeTextView,
      @NonNull TextView visibilityRangeTextView, @NonNull TextView notificationTextView,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.nameEditText = nameEditText;
    this.descriptionEditText = descriptionEditText;
    this.colorSelector = colorSelector;
    this.shapeTypeTextView = shapeTypeTextView;
    this.visibilityRangeTextView = visibilityRangeTextView;
    this.notificationTextView = notificationTextView;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeofenceEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root; when attachToParent is true that
    // root is then added to parent, which must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_geofence_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeofenceEditBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block replaces eight nested checks: any lookup that returns null breaks out
    // with id still set to that view's ID, which the code after the block turns into its resource
    // name for the exception message.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.descriptionEditText;
      EditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.colorSelector;
      // The lookup is generic, so its result is typed as ColorSelectorView here; a view with this
      // ID of another class fails the assignment with a ClassCastException rather than giving
      // null.
      ColorSelectorView colorSelector = ViewBindings.findChildViewById(rootView, id);
      if (colorSelector == null) {
        break missingId;
      }

      id = R.id.shapeTypeTextView;
      TextView shapeTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (shapeTypeTextView == null) {
        break missingId;
      }

      id = R.id.visibilityRangeTextView;
      TextView visibilityRangeTextView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityRangeTextView == null) {
        break missingId;
      }

      id = R.id.notificationTextView;
      TextView notificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationTextView == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new FragmentGeofenceEditBinding((LinearLayout) rootView, toolbar, nameEditText,
          descriptionEditText, colorSelector, shapeTypeTextView, visibilityRangeTextView,
          notificationTextView, saveButton);
    }
    // Reached only after a break; getResourceName gives the package, type and entry name of the
    // missing ID, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
