/*
 * Holds typed references to the views of one speeding event history row: three dividers, a
 * guideline, the max speed, start time, icon and value texts, and a frame layout. inflate builds
 * the row from its layout, optionally attaches it, and delegates to bind. bind searches for nine
 * children by id in a fixed order and throws naming the first one absent. The root
 * ConstraintLayout is also stored as content, so getRoot() and content return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class SingleSpeedingEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aboveDivider;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView maxSpeedTextView;

  @NonNull
  public final TextView singleSpeedingStartTimeTextView;

  @NonNull
  public final TextView speedingEventIconTextView;

  @NonNull
  public final FrameLayout speedingFrameLayout;

  @NonNull
  public final TextView speedingValueTextView;

  /**
   * aboveDivider, belowDivider and divider are all plain Views, and four parameters are TextViews.
   * Swapping two same-typed arguments in bind would compile and bind the wrong views.
   */
  private SingleSpeedingEventBinding(@NonNull ConstraintLayout rootView, @NonNull View aboveDivider,
      @NonNull View belowDivider, @NonNull View divider, @NonNull ConstraintLayout content,
      @NonNull Guideline guideline, @NonNull TextView maxSpeedTextView,
      @NonNull TextView singleSpeedingStartTimeTextView, @NonNull TextView speedingEventIconTextView,
      @NonNull FrameLayout speedingFrameLayout, @NonNull TextView speedingValueTextView) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.divider = divider;
    this.content = content;
    this.guideline = guideline;
    this.maxSpeedTextView = maxSpeedTextView;
    this.singleSpeedingStartTimeTextView = singleSpeedingStartTimeTextView;
    this.speedingEventIconTextView = speedingEventIconTextView;
    this.speedingFrameLayout = speedingFrameLayout;
    this.speedingValueTextView = speedingValueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleSpeedingEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. The optional attach is an explicit
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_single_speeding_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleSpeedingEventBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Lookups stop at the first absent id. If divider and speedingFrameLayout are both missing,
    // only divider appears in the error.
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

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast to serve as content instead of being looked up. A root of another type
      // throws ClassCastException before the later lookups run.
      ConstraintLayout content = (ConstraintLayout) rootView;

      // The guideline field reads the guideline4 id, so the layout must keep that exact id name.
      id = R.id.guideline4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.maxSpeedTextView;
      TextView maxSpeedTextView = ViewBindings.findChildViewById(rootView, id);
      if (maxSpeedTextView == null) {
        break missingId;
      }

      id = R.id.singleSpeedingStartTimeTextView;
      TextView singleSpeedingStartTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (singleSpeedingStartTimeTextView == null) {
        break missingId;
      }

      id = R.id.speedingEventIconTextView;
      TextView speedingEventIconTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedingEventIconTextView == null) {
        break missingId;
      }

      id = R.id.speedingFrameLayout;
      FrameLayout speedingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedingFrameLayout == null) {
        break missingId;
      }

      id = R.id.speedingValueTextView;
      TextView speedingValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedingValueTextView == null) {
        break missingId;
      }

      // content fills both the root slot and the content slot, tying the two fields to one view.
      return new SingleSpeedingEventBinding(content, aboveDivider, belowDivider,
          divider, content, guideline, maxSpeedTextView, singleSpeedingStartTimeTextView,
          speedingEventIconTextView, speedingFrameLayout, speedingValueTextView);
    }
    // getResourceName turns the failing id into a full name, for example
    // package:id/maxSpeedTextView, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
