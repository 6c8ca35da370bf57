/*
 * Inflates or wraps the ignition totals header and exposes its root ConstraintLayout, a total
 * frame and three numbered sets of ignition views. Each set has a ConstraintLayout, an ImageView
 * and two TextViews: the first set is unsuffixed or prefixed first, the others carry 2 and 3 or
 * second and third. inflate creates the tree and passes it to bind. bind checks all thirteen child
 * ids in a fixed order and builds the binding, or throws naming the first id it could not find.
 * Callers read and fill the public fields after binding, and the class stores nothing else.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class EventsTotalIgnitionsHeaderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout firstIgnition;

  /**
   * Not a child view: bind passes the cast root here, so it is the same object getRoot returns.
   */
  public final ConstraintLayout container;

  public final ImageView ignition2ImageView;

  public final ImageView ignition3ImageView;

  public final ImageView ignitionImageView;

  public final ConstraintLayout secondIgnition;

  public final TextView sensorName2TextView;

  public final TextView sensorName3TextView;

  public final TextView sensorNameTextView;

  public final ConstraintLayout thirdIgnition;

  public final FrameLayout totalFrameLayout;

  public final TextView tripTime2TextView;

  public final TextView tripTime3TextView;

  public final TextView tripTimeTextView;

  /**
   * Arguments are matched by position only. Six TextView and five ConstraintLayout parameters
   * share a type, so swapping two in the constructor call in bind still compiles but wires the
   * wrong view to a field.
   */
  private EventsTotalIgnitionsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout firstIgnition, @NonNull ConstraintLayout container,
      @NonNull ImageView ignition2ImageView, @NonNull ImageView ignition3ImageView,
      @NonNull ImageView ignitionImageView, @NonNull ConstraintLayout secondIgnition,
      @NonNull TextView sensorName2TextView, @NonNull TextView sensorName3TextView,
      @NonNull TextView sensorNameTextView, @NonNull ConstraintLayout thirdIgnition,
      @NonNull FrameLayout totalFrameLayout, @NonNull TextView tripTime2TextView,
      @NonNull TextView tripTime3TextView, @NonNull TextView tripTimeTextView) {
    this.rootView = rootView;
    this.firstIgnition = firstIgnition;
    this.container = container;
    this.ignition2ImageView = ignition2ImageView;
    this.ignition3ImageView = ignition3ImageView;
    this.ignitionImageView = ignitionImageView;
    this.secondIgnition = secondIgnition;
    this.sensorName2TextView = sensorName2TextView;
    this.sensorName3TextView = sensorName3TextView;
    this.sensorNameTextView = sensorNameTextView;
    this.thirdIgnition = thirdIgnition;
    this.totalFrameLayout = totalFrameLayout;
    this.tripTime2TextView = tripTime2TextView;
    this.tripTime3TextView = tripTime3TextView;
    this.tripTimeTextView = tripTimeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsTotalIgnitionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is sized from parent's layout params but not attached here. When attachToParent is
    // true the next line adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_events_total_ignitions_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsTotalIgnitionsHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // firstIgnition is looked up before the root is cast, so a missing firstIgnition is reported
      // even when the root has the wrong type.
      id = R.id.firstIgnition;
      ConstraintLayout firstIgnition = ViewBindings.findChildViewById(rootView, id);
      if (firstIgnition == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this throws ClassCastException only after
      // firstIgnition has been found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.ignition2ImageView;
      // findChildViewById returns the caller's requested type unchecked, so a view of another
      // class under this id fails with ClassCastException at this assignment, not with the
      // missing-view message.
      ImageView ignition2ImageView = ViewBindings.findChildViewById(rootView, id);
      if (ignition2ImageView == null) {
        break missingId;
      }

      id = R.id.ignition3ImageView;
      ImageView ignition3ImageView = ViewBindings.findChildViewById(rootView, id);
      if (ignition3ImageView == null) {
        break missingId;
      }

      id = R.id.ignitionImageView;
      ImageView ignitionImageView = ViewBindings.findChildViewById(rootView, id);
      if (ignitionImageView == null) {
        break missingId;
      }

      id = R.id.secondIgnition;
      ConstraintLayout secondIgnition = ViewBindings.findChildViewById(rootView, id);
      if (secondIgnition == null) {
        break missingId;
      }

      id = R.id.sensorName2TextView;
      TextView sensorName2TextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorName2TextView == null) {
        break missingId;
      }

      id = R.id.sensorName3TextView;
      TextView sensorName3TextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorName3TextView == null) {
        break missingId;
      }

      id = R.id.sensorNameTextView;
      TextView sensorNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorNameTextView == null) {
        break missingId;
      }

      id = R.id.thirdIgnition;
      ConstraintLayout thirdIgnition = ViewBindings.findChildViewById(rootView, id);
      if (thirdIgnition == null) {
        break missingId;
      }

      id = R.id.totalFrameLayout;
      FrameLayout totalFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalFrameLayout == null) {
        break missingId;
      }

      id = R.id.tripTime2TextView;
      TextView tripTime2TextView = ViewBindings.findChildViewById(rootView, id);
      if (tripTime2TextView == null) {
        break missingId;
      }

      id = R.id.tripTime3TextView;
      TextView tripTime3TextView = ViewBindings.findChildViewById(rootView, id);
      if (tripTime3TextView == null) {
        break missingId;
      }

      id = R.id.tripTimeTextView;
      TextView tripTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripTimeTextView == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as the container argument root, so both fields
      // point to one view.
      return new EventsTotalIgnitionsHeaderBinding((ConstraintLayout) rootView, firstIgnition,
          root, ignition2ImageView, ignition3ImageView, ignitionImageView, secondIgnition,
          sensorName2TextView, sensorName3TextView, sensorNameTextView, thirdIgnition,
          totalFrameLayout, tripTime2TextView, tripTime3TextView, tripTimeTextView);
    }
    // Lookups stop at the first failure. If tripTime3TextView alone is missing, id equals
    // R.id.tripTime3TextView and the message names it; tripTimeTextView after it is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
