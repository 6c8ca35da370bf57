/*
 * Gives typed access to the views of the controller_summary layout. It holds two recycler lists
 * (geoFences and states), each with its own progress frame, plus a geofence section with a divider
 * and a show-all text, a no-unit hint, a nested scroll view and a title. inflate creates the tree
 * and calls bind. bind looks up ten child IDs in a fixed order and casts the root once, then
 * returns a complete binding or throws on the first missing ID. The constructor is private, so
 * bind is the only way an instance is created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class SummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView geoFences;

  @NonNull
  public final View geoFencesDivider;

  @NonNull
  public final FrameLayout geoFencesProgressBar;

  @NonNull
  public final LinearLayout geoFencesSection;

  @NonNull
  public final LinearLayout noUnitHint;

  @NonNull
  public final TextView showAllGeoFences;

  @NonNull
  public final RecyclerView states;

  /**
   * Typed as FrameLayout, like geoFencesProgressBar, so each list's loading indicator is handled
   * as a container.
   */
  @NonNull
  public final FrameLayout statesProgressBar;

  /**
   * Despite the name, this field is a NestedScrollView found under the statusBar ID, and code must
   * use it as a scroll container.
   */
  @NonNull
  public final NestedScrollView statusBar;

  /**
   * The same object as rootView; bind fills it by casting the root rather than by a child lookup.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final TextView titleTextView;

  private SummaryBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView geoFences,
      @NonNull View geoFencesDivider, @NonNull FrameLayout geoFencesProgressBar,
      @NonNull LinearLayout geoFencesSection, @NonNull LinearLayout noUnitHint,
      @NonNull TextView showAllGeoFences, @NonNull RecyclerView states,
      @NonNull FrameLayout statesProgressBar, @NonNull NestedScrollView statusBar,
      @NonNull ConstraintLayout contentRoot, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.geoFences = geoFences;
    this.geoFencesDivider = geoFencesDivider;
    this.geoFencesProgressBar = geoFencesProgressBar;
    this.geoFencesSection = geoFencesSection;
    this.noUnitHint = noUnitHint;
    this.showAllGeoFences = showAllGeoFences;
    this.states = states;
    this.statesProgressBar = statesProgressBar;
    this.statusBar = statusBar;
    this.contentRoot = contentRoot;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the root parent's layout parameters without
    // attaching it; attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.controller_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its ID for the error below.
    int id;
    // Each step stores its ID in id before the search, so a break leaves id naming the first
    // missing view. The geofence views are checked before states, statusBar and the title.
    missingId: {
      id = R.id.geoFences;
      RecyclerView geoFences = ViewBindings.findChildViewById(rootView, id);
      if (geoFences == null) {
        break missingId;
      }

      id = R.id.geoFencesDivider;
      View geoFencesDivider = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesDivider == null) {
        break missingId;
      }

      id = R.id.geoFencesProgressBar;
      FrameLayout geoFencesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesProgressBar == null) {
        break missingId;
      }

      id = R.id.geoFencesSection;
      LinearLayout geoFencesSection = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesSection == null) {
        break missingId;
      }

      id = R.id.noUnitHint;
      LinearLayout noUnitHint = ViewBindings.findChildViewById(rootView, id);
      if (noUnitHint == null) {
        break missingId;
      }

      id = R.id.showAllGeoFences;
      TextView showAllGeoFences = ViewBindings.findChildViewById(rootView, id);
      if (showAllGeoFences == null) {
        break missingId;
      }

      id = R.id.states;
      RecyclerView states = ViewBindings.findChildViewById(rootView, id);
      if (states == null) {
        break missingId;
      }

      id = R.id.statesProgressBar;
      FrameLayout statesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statesProgressBar == null) {
        break missingId;
      }

      id = R.id.statusBar;
      NestedScrollView statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      // The cast runs after nine lookups, so any missing child among them is reported before a
      // root that is not a ConstraintLayout can raise ClassCastException.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView and contentRoot are passed the same view, one through this cast and one through
      // the earlier one.
      return new SummaryBinding((ConstraintLayout) rootView, geoFences, geoFencesDivider,
          geoFencesProgressBar, geoFencesSection, noUnitHint, showAllGeoFences, states,
          statesProgressBar, statusBar, contentRoot, titleTextView);
    }
    // Reached only through a break; getResourceName gives the missing ID's full resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
