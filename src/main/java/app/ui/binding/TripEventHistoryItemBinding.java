/*
 * Gives typed access to the views of a trip event history row built from the
 * item_trip_event_history layout, including a nested RecyclerView for child rows. inflate builds
 * the row and passes it to bind. bind resolves fourteen children by id in a fixed order and casts
 * the root to ConstraintLayout. It either returns a binding with every field non-null, or throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class TripEventHistoryItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View aboveDivider;

  public final View belowDivider;

  public final ImageView chevron;

  public final RecyclerView childRecycler;

  public final TextView distanceTextView;

  public final TextView durationTextView;

  public final ImageView eventIconImageView;

  /**
   * Holds the same object as the private root field; bind passes the cast root for both.
   */
  public final ConstraintLayout rootLayout;

  public final FrameLayout frame;

  public final FrameLayout frameChevron;

  public final Guideline guideline4;

  public final View horizontalDivider;

  public final TextView speedTextView;

  public final View speedingsBadge;

  public final TextView startTimeTextView;

  private TripEventHistoryItemBinding(ConstraintLayout rootView,
      View aboveDivider, View belowDivider, ImageView chevron,
      RecyclerView childRecycler, TextView distanceTextView,
      TextView durationTextView, ImageView eventIconImageView,
      ConstraintLayout rootLayout, FrameLayout frame, FrameLayout frameChevron,
      Guideline guideline4, View horizontalDivider,
      TextView speedTextView, View speedingsBadge,
      TextView startTimeTextView) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.chevron = chevron;
    this.childRecycler = childRecycler;
    this.distanceTextView = distanceTextView;
    this.durationTextView = durationTextView;
    this.eventIconImageView = eventIconImageView;
    this.rootLayout = rootLayout;
    this.frame = frame;
    this.frameChevron = frameChevron;
    this.guideline4 = guideline4;
    this.horizontalDivider = horizontalDivider;
    this.speedTextView = speedTextView;
    this.speedingsBadge = speedingsBadge;
    this.startTimeTextView = startTimeTextView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TripEventHistoryItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView is called separately, so a null parent is
    // allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_trip_event_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TripEventHistoryItemBinding bind(View rootView) {
    int id;
    // Ids with underscores, such as above_divider, map to camelCase fields. id is stored before
    // each search so that a break reports the first missing view in checking order.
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

      id = R.id.chevron;
      ImageView chevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.childRecycler;
      RecyclerView childRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (childRecycler == null) {
        break missingId;
      }

      id = R.id.distanceTextView;
      TextView distanceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distanceTextView == null) {
        break missingId;
      }

      id = R.id.durationTextView;
      TextView durationTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.eventIconImageView;
      ImageView eventIconImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (eventIconImageView == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, because findChildViewById searches only below
      // the root. This cast runs midway through the lookups: a root that is not a ConstraintLayout
      // fails with ClassCastException after eventIconImageView is found, before frame and the
      // later views are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.frameChevron;
      FrameLayout frameChevron = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameChevron == null) {
        break missingId;
      }

      id = R.id.guideline4;
      // The Guideline is required like every other child: its absence throws even though it only
      // positions other views.
      Guideline guideline4 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.horizontal_divider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.speedTextView;
      TextView speedTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      id = R.id.speedingsBadge;
      // speedingsBadge is kept as a plain View, so no cast can fail for this id.
      View speedingsBadge = ViewBindings.findChildViewById(rootView, id);
      if (speedingsBadge == null) {
        break missingId;
      }

      id = R.id.startTimeTextView;
      TextView startTimeTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startTimeTextView == null) {
        break missingId;
      }

      // rootLayout fills both the root and rootLayout parameters, so getRoot() and the rootLayout
      // field return the same view.
      return new TripEventHistoryItemBinding(rootLayout, aboveDivider,
          belowDivider, chevron, childRecycler, distanceTextView, durationTextView,
          eventIconImageView, rootLayout, frame, frameChevron, guideline4, horizontalDivider,
          speedTextView, speedingsBadge, startTimeTextView);
    }
    // id still holds the lookup that failed; getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
