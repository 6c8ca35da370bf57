/*
 * Holds direct references to the views of one battery consumption history row, so callers can
 * reach them without repeated lookups. inflate builds the row from its layout, optionally adds it
 * to a parent, then hands the root to bind. bind looks up each required child by id in a fixed
 * order and stops at the first one it cannot find. The root ConstraintLayout also serves as the
 * content field, so getRoot() and content return the same object.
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

public final class BatteryConsumptionEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aboveDivider;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final TextView consumptionPerDistanceTextView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView eventIconImageView;

  @NonNull
  public final TextView fuelConsumptionValueTextView;

  @NonNull
  public final Guideline guideline;

  /**
   * Parameters run in a different order from the field declarations, with content after
   * eventIconImageView. aboveDivider, belowDivider and divider are all plain Views, so swapping
   * two of them in a call would still compile and silently mix them up.
   */
  private BatteryConsumptionEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull View aboveDivider, @NonNull View belowDivider,
      @NonNull TextView consumptionPerDistanceTextView, @NonNull View divider,
      @NonNull ImageView eventIconImageView, @NonNull ConstraintLayout content,
      @NonNull TextView fuelConsumptionValueTextView, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.consumptionPerDistanceTextView = consumptionPerDistanceTextView;
    this.divider = divider;
    this.eventIconImageView = eventIconImageView;
    this.content = content;
    this.fuelConsumptionValueTextView = fuelConsumptionValueTextView;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryConsumptionEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_battery_consumption_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryConsumptionEventBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Only the first missing view in this order is reported: if both below_divider and divider are
    // absent, the message names below_divider.
    missingId: {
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
      ImageView eventIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (eventIconImageView == null) {
        break missingId;
      }

      // content is the root itself, cast rather than searched for. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.fuelConsumptionValueTextView;
      TextView fuelConsumptionValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (fuelConsumptionValueTextView == null) {
        break missingId;
      }

      // The guideline field is bound to the guideline4 id, so the layout must keep that exact id
      // name.
      id = R.id.guideline4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      return new BatteryConsumptionEventBinding(content, aboveDivider,
          belowDivider, consumptionPerDistanceTextView, divider, eventIconImageView, content,
          fuelConsumptionValueTextView, guideline);
    }
    // getResourceName gives the full name, of the form package:id/divider, which is appended to
    // the message. An id unknown to the resources would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
