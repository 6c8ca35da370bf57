/*
 * Wraps the views of the events-total header layout in typed public fields so callers can reach
 * each view without their own lookups. inflate creates the layout under a LinearLayout root,
 * optionally adds it to a parent, and passes the new root to bind. bind looks up 23 child views by
 * id in a fixed order; if all are present it builds the binding, otherwise it throws an exception
 * naming the first missing id. The private constructor only stores what bind found, so a
 * constructed instance has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * View binding for the item_events_total_header layout.
 */
public final class EventsTotalHeaderBinding implements ViewBinding {
  /**
   * The layout's root view; bind casts the view it is given to LinearLayout, so this is non-null
   * whenever an instance exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View aboveDivider;

  @NonNull
  public final TextView absoluteBatteryConsumptionView;

  @NonNull
  public final TextView absoluteFuelConsumptionView;

  @NonNull
  public final TextView averageBatteryConsumptionView;

  @NonNull
  public final TextView averageFuelConsumptionView;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final View divider;

  /**
   * The three Guideline fields are looked up like every other child, so each one must exist in the
   * layout with its id or bind throws.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ImageView noDataIconImageView;

  /**
   * Declared as ConstraintLayout, not TextView, so TextView methods such as setText are not
   * available on it; noData is the TextView field.
   */
  @NonNull
  public final ConstraintLayout noDataTextView;

  @NonNull
  public final ImageView parkingTimeImageView;

  @NonNull
  public final TextView parkingTimeTextView;

  @NonNull
  public final ImageView totalDistImageView;

  @NonNull
  public final TextView totalDistTextView;

  @NonNull
  public final FrameLayout totalFrameLayout;

  /**
   * Declared as RelativeLayout; the four consumption TextViews are separate fields and must be
   * found by their own ids.
   */
  @NonNull
  public final RelativeLayout totalFuelConsumptionView;

  @NonNull
  public final ImageView tripImageView;

  @NonNull
  public final TextView tripTimeTextView;

  /**
   * Private, so instances come only from bind, and only after all 23 lookups have returned
   * non-null views.
   */
  private EventsTotalHeaderBinding(@NonNull LinearLayout rootView, @NonNull View aboveDivider,
      @NonNull TextView absoluteBatteryConsumptionView,
      @NonNull TextView absoluteFuelConsumptionView,
      @NonNull TextView averageBatteryConsumptionView,
      @NonNull TextView averageFuelConsumptionView, @NonNull View belowDivider,
      @NonNull TextView dateText, @NonNull View divider, @NonNull Guideline guideline,
      @NonNull Guideline guideline2, @NonNull Guideline guideline4,
      @NonNull ConstraintLayout header, @NonNull TextView noData,
      @NonNull ImageView noDataIconImageView, @NonNull ConstraintLayout noDataTextView,
      @NonNull ImageView parkingTimeImageView, @NonNull TextView parkingTimeTextView,
      @NonNull ImageView totalDistImageView, @NonNull TextView totalDistTextView,
      @NonNull FrameLayout totalFrameLayout,
      @NonNull RelativeLayout totalFuelConsumptionView, @NonNull ImageView tripImageView,
      @NonNull TextView tripTimeTextView) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.absoluteBatteryConsumptionView = absoluteBatteryConsumptionView;
    this.absoluteFuelConsumptionView = absoluteFuelConsumptionView;
    this.averageBatteryConsumptionView = averageBatteryConsumptionView;
    this.averageFuelConsumptionView = averageFuelConsumptionView;
    this.belowDivider = belowDivider;
    this.dateText = dateText;
    this.divider = divider;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline4 = guideline4;
    this.header = header;
    this.noData = noData;
    this.noDataIconImageView = noDataIconImageView;
    this.noDataTextView = noDataTextView;
    this.parkingTimeImageView = parkingTimeImageView;
    this.parkingTimeTextView = parkingTimeTextView;
    this.totalDistImageView = totalDistImageView;
    this.totalDistTextView = totalDistTextView;
    this.totalFrameLayout = totalFrameLayout;
    this.totalFuelConsumptionView = totalFuelConsumptionView;
    this.tripImageView = tripImageView;
    this.tripTimeTextView = tripTimeTextView;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, so callers get the layout root
   * without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; it is still passed to the inflater so
   * the new root gets layout params matching parent.
   */
  @NonNull
  public static EventsTotalHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout's own root rather than parent;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_events_total_header, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this call throws NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    // bind searches from the new root, so views elsewhere in parent with the same ids are not
    // picked up.
    return bind(root);
  }

  @NonNull
  public static EventsTotalHeaderBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by id.
    int id;
    // The break statements jump past the return to the error code below; the order of lookups
    // decides which id is reported when several are missing, e.g. with both dateText and divider
    // absent the message names dateText.
    missingId: {
      id = R.id.aboveDivider;
      View aboveDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboveDivider == null) {
        break missingId;
      }

      id = R.id.absoluteBatteryConsumptionView;
      TextView absoluteBatteryConsumptionView = ViewBindings.findChildViewById(rootView, id);
      if (absoluteBatteryConsumptionView == null) {
        break missingId;
      }

      id = R.id.absoluteFuelConsumptionView;
      TextView absoluteFuelConsumptionView = ViewBindings.findChildViewById(rootView, id);
      if (absoluteFuelConsumptionView == null) {
        break missingId;
      }

      id = R.id.averageBatteryConsumptionView;
      TextView averageBatteryConsumptionView = ViewBindings.findChildViewById(rootView, id);
      if (averageBatteryConsumptionView == null) {
        break missingId;
      }

      id = R.id.averageFuelConsumptionView;
      TextView averageFuelConsumptionView = ViewBindings.findChildViewById(rootView, id);
      if (averageFuelConsumptionView == null) {
        break missingId;
      }

      id = R.id.belowDivider;
      View belowDivider = ViewBindings.findChildViewById(rootView, id);
      if (belowDivider == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guideline;
      // findChildViewById is generic, so assigning to Guideline inserts a cast; a view with this
      // id but another class fails here with ClassCastException rather than the null check below.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.noData;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.noDataIconImageView;
      ImageView noDataIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (noDataIconImageView == null) {
        break missingId;
      }

      id = R.id.noDataTextView;
      ConstraintLayout noDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (noDataTextView == null) {
        break missingId;
      }

      id = R.id.parkingTimeImageView;
      ImageView parkingTimeImageView = ViewBindings.findChildViewById(rootView, id);
      if (parkingTimeImageView == null) {
        break missingId;
      }

      id = R.id.parkingTimeTextView;
      TextView parkingTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (parkingTimeTextView == null) {
        break missingId;
      }

      id = R.id.totalDistImageView;
      ImageView totalDistImageView = ViewBindings.findChildViewById(rootView, id);
      if (totalDistImageView == null) {
        break missingId;
      }

      id = R.id.totalDistTextView;
      TextView totalDistTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalDistTextView == null) {
        break missingId;
      }

      id = R.id.totalFrameLayout;
      FrameLayout totalFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalFrameLayout == null) {
        break missingId;
      }

      id = R.id.totalFuelConsumptionView;
      RelativeLayout totalFuelConsumptionView = ViewBindings.findChildViewById(rootView, id);
      if (totalFuelConsumptionView == null) {
        break missingId;
      }

      id = R.id.tripImageView;
      ImageView tripImageView = ViewBindings.findChildViewById(rootView, id);
      if (tripImageView == null) {
        break missingId;
      }

      id = R.id.tripTimeTextView;
      TextView tripTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (tripTimeTextView == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a root that is not a LinearLayout fails
      // with ClassCastException, not with the missing-view message.
      return new EventsTotalHeaderBinding((LinearLayout) rootView, aboveDivider,
          absoluteBatteryConsumptionView, absoluteFuelConsumptionView,
          averageBatteryConsumptionView, averageFuelConsumptionView, belowDivider, dateText, divider,
          guideline, guideline2, guideline4, header, noData, noDataIconImageView, noDataTextView,
          parkingTimeImageView, parkingTimeTextView, totalDistImageView, totalDistTextView,
          totalFrameLayout, totalFuelConsumptionView, tripImageView, tripTimeTextView);
    }
    // id holds the id of the first failed lookup, and getResourceName gives its full
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
