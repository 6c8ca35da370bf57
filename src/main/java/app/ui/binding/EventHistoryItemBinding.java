/*
 * Gives typed access to the views of the item_event_history layout, which include text fields, an
 * icon, a frame, dividers and a guideline. inflate creates the tree and calls bind. bind checks
 * the children one at a time in a fixed order and stops at the first one that is missing,
 * reporting that view's resource name. The root is also exposed under the public name rootCopy.
 * All fields are final and set once by the private constructor.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.AddressTextView;
import com.jalberix.wialon_local_1504.R;

public final class EventHistoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aboveDivider;

  @NonNull
  public final AddressTextView addressTextView;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final ImageView eventIconImageView;

  /**
   * The same object as rootView, made public; bind gets it by casting the root rather than by
   * looking it up.
   */
  @NonNull
  public final ConstraintLayout rootCopy;

  @NonNull
  public final FrameLayout frame;

  /**
   * A Guideline is only a layout anchor, so this reference mainly lets code move it at runtime.
   */
  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final TextView ignitionTextView;

  @NonNull
  public final TextView sensorNameTextView;

  @NonNull
  public final TextView startTimeTextView;

  @NonNull
  public final TextView volumeTextView;

  private EventHistoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull View aboveDivider,
      @NonNull AddressTextView addressTextView, @NonNull View belowDivider,
      @NonNull TextView durationTextView, @NonNull ImageView eventIconImageView,
      @NonNull ConstraintLayout rootCopy, @NonNull FrameLayout frame, @NonNull Guideline guideline4,
      @NonNull View horizontalDivider, @NonNull TextView ignitionTextView,
      @NonNull TextView sensorNameTextView, @NonNull TextView startTimeTextView,
      @NonNull TextView volumeTextView) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.addressTextView = addressTextView;
    this.belowDivider = belowDivider;
    this.durationTextView = durationTextView;
    this.eventIconImageView = eventIconImageView;
    this.rootCopy = rootCopy;
    this.frame = frame;
    this.guideline4 = guideline4;
    this.horizontalDivider = horizontalDivider;
    this.ignitionTextView = ignitionTextView;
    this.sensorNameTextView = sensorNameTextView;
    this.startTimeTextView = startTimeTextView;
    this.volumeTextView = volumeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then attaches only on request; with attachToParent true, parent must
    // not be null because addView is called on it directly.
    View root = inflater.inflate(R.layout.item_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventHistoryItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its ID for the error below.
    int id;
    // Twelve child lookups run in this order; each one writes its ID into id before searching, so
    // a break leaves id pointing at the first absent view. Fixing one missing ID can expose the
    // next one on a later run.
    missingId: {
      id = R.id.above_divider;
      View aboveDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboveDivider == null) {
        break missingId;
      }

      id = R.id.addressTextView;
      AddressTextView addressTextView = ViewBindings.findChildViewById(rootView, id);
      if (addressTextView == null) {
        break missingId;
      }

      id = R.id.below_divider;
      View belowDivider = ViewBindings.findChildViewById(rootView, id);
      if (belowDivider == null) {
        break missingId;
      }

      id = R.id.durationTextView;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.eventIconImageView;
      ImageView eventIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (eventIconImageView == null) {
        break missingId;
      }

      // The cast runs after five lookups, so those missing-view errors take priority over a
      // ClassCastException for a root that is not a ConstraintLayout.
      ConstraintLayout rootCopy = (ConstraintLayout) rootView;

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.horizontal_divider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.ignitionTextView;
      TextView ignitionTextView = ViewBindings.findChildViewById(rootView, id);
      if (ignitionTextView == null) {
        break missingId;
      }

      id = R.id.sensorNameTextView;
      TextView sensorNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (sensorNameTextView == null) {
        break missingId;
      }

      id = R.id.startTimeTextView;
      TextView startTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTextView == null) {
        break missingId;
      }

      id = R.id.volumeTextView;
      TextView volumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (volumeTextView == null) {
        break missingId;
      }

      // rootView and rootCopy are passed the same view, once through the cast here and once
      // through the earlier cast.
      return new EventHistoryItemBinding((ConstraintLayout) rootView, aboveDivider, addressTextView,
          belowDivider, durationTextView, eventIconImageView, rootCopy, frame, guideline4,
          horizontalDivider, ignitionTextView, sensorNameTextView, startTimeTextView,
          volumeTextView);
    }
    // Reached only by a break; the resource name in the message is the layout ID, such as
    // above_divider, not the Java field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
