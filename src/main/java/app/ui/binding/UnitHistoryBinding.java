/*
 * Inflates or wraps the unit history screen and exposes its root ConstraintLayout with seven
 * required children: a calendar list and its frame, an events list, a progress frame, two progress
 * bars and a divider. inflate builds the tree and passes it to bind. bind resolves each child by
 * id in a fixed order and either builds the binding or throws naming the first id it cannot find.
 * No field aliases the root, so the root is reached only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView;
import com.jalberix.wialon_local_1504.R;

public final class UnitHistoryBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView calendar;

  public final FrameLayout calendarFrame;

  /**
   * Typed as the project's PushToUpdateRecyclerView, so the layout must place that class under
   * this id. A plain RecyclerView there fails with ClassCastException in bind.
   */
  public final PushToUpdateRecyclerView eventsRecyclerView;

  /**
   * Bound to the id progressBar, but typed as FrameLayout, not ProgressBar. The two ProgressBar
   * fields below are separate children.
   */
  public final FrameLayout progressFrame;

  public final ProgressBar progressbarBottom;

  public final ProgressBar progressbarTop;

  public final View topDivider;

  private UnitHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView calendar,
      @NonNull FrameLayout calendarFrame, @NonNull PushToUpdateRecyclerView eventsRecyclerView,
      @NonNull FrameLayout progressFrame, @NonNull ProgressBar progressbarBottom,
      @NonNull ProgressBar progressbarTop, @NonNull View topDivider) {
    this.rootView = rootView;
    this.calendar = calendar;
    this.calendarFrame = calendarFrame;
    this.eventsRecyclerView = eventsRecyclerView;
    this.progressFrame = progressFrame;
    this.progressbarBottom = progressbarBottom;
    this.progressbarTop = progressbarTop;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent for layout params only; the next line attaches when requested,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.controller_unit_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitHistoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.calendar;
      RecyclerView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendarFrame;
      FrameLayout calendarFrame = ViewBindings.findChildViewById(rootView, id);
      if (calendarFrame == null) {
        break missingId;
      }

      id = R.id.eventsRecyclerView;
      PushToUpdateRecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      // The id and field names differ here. A maintainer renaming the frame in the layout must
      // keep the progressBar id, or bind reports progressBar as missing.
      id = R.id.progressBar;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = R.id.progressbarBottom;
      ProgressBar progressbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressbarBottom == null) {
        break missingId;
      }

      id = R.id.progressbarTop;
      ProgressBar progressbarTop = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTop == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root is cast only here, after all seven lookups have succeeded.
      return new UnitHistoryBinding((ConstraintLayout) rootView, calendar, calendarFrame,
          eventsRecyclerView, progressFrame, progressbarBottom, progressbarTop, topDivider);
    }
    // If progressbarTop is missing, id is R.id.progressbarTop at the break and topDivider is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
