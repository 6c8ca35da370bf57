/*
 * Inflates or wraps a fuel consumption history row and exposes its root ConstraintLayout with
 * seven required children: three divider views, an event icon, two text views and a guideline.
 * inflate builds the row from its layout and defers to bind. bind looks the children up in a fixed
 * order and either constructs the binding or throws with the resource name of the first id it
 * cannot find. The root also fills the container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class FuelConsumptionEventBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View aboveDivider;

  public final View belowDivider;

  public final TextView consumptionPerDistanceTextView;

  public final View divider;

  public final ImageView eventIconImageView;

  /**
   * Same object as rootView: bind assigns the cast root, not a looked-up child.
   */
  public final ConstraintLayout container;

  public final TextView fuelConsumptionValueTextView;

  /**
   * Bound to the id guideline4, so searching the layout for the field name finds nothing; the id
   * is what must exist.
   */
  public final Guideline guideline;

  private FuelConsumptionEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull View aboveDivider, @NonNull View belowDivider,
      @NonNull TextView consumptionPerDistanceTextView, @NonNull View divider,
      @NonNull ImageView eventIconImageView, @NonNull ConstraintLayout container,
      @NonNull TextView fuelConsumptionValueTextView, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.consumptionPerDistanceTextView = consumptionPerDistanceTextView;
    this.divider = divider;
    this.eventIconImageView = eventIconImageView;
    this.container = container;
    this.fuelConsumptionValueTextView = fuelConsumptionValueTextView;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuelConsumptionEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against parent only for layout params. It is attached on the next line
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_fuel_consumption_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelConsumptionEventBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The id names above_divider and below_divider use underscores, while the fields are
      // camelCase. Only the id has to match the layout.
      id = R.id.above_divider;
      View aboveDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboveDivider == null) {
        break missingId;
      }

      id = R.id.below_divider;
      View belowDivider = ViewBindings.findChildViewById(rootView, id);
      if (belowDivider == null) {
        break missingId;
      }

      id = R.id.consumptionPerDistanceTextView;
      TextView consumptionPerDistanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumptionPerDistanceTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.eventIconImageView;
      // The lookup returns whatever type the caller asks for, unchecked. A non-ImageView under
      // this id throws ClassCastException at this assignment.
      ImageView eventIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (eventIconImageView == null) {
        break missingId;
      }

      // This cast comes after five lookups, so a root of the wrong type surfaces as
      // ClassCastException only when all those ids exist.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.fuelConsumptionValueTextView;
      TextView fuelConsumptionValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (fuelConsumptionValueTextView == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      return new FuelConsumptionEventBinding((ConstraintLayout) rootView, aboveDivider,
          belowDivider, consumptionPerDistanceTextView, divider, eventIconImageView, container,
          fuelConsumptionValueTextView, guideline);
    }
    // For a missing guideline the message names guideline4, since id holds R.id.guideline4 at the
    // break, not the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
