/*
 * Binds the view_timeline layout by inflating it straight into a required parent and using that
 * parent as the binding's root, unlike the other bindings, which create their own root. bind
 * searches the root for eleven children: text views, two seek bars, the segments frame and view,
 * the sliding-window view and a top line. It throws with the first absent id if any of them is not
 * found. The root is held as a plain View and never cast, so any ViewGroup holding those children
 * can be bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.video.pelveto.playback.SegmentsView;
import com.jalberix.wialon.presentation.video.pelveto.playback.SlidingWindowView;
import com.jalberix.wialon_local_1504.R;

public final class TimelineBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; after inflate that is the caller's parent, not a view
   * created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView barTimeView;

  @NonNull
  public final TextView currentTimeView;

  @NonNull
  public final AppCompatTextView endTime;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final AppCompatSeekBar seekBarBack;

  @NonNull
  public final ConstraintLayout segmentsFrame;

  @NonNull
  public final SegmentsView segmentsView;

  @NonNull
  public final AppCompatTextView selectedDurationTextView;

  @NonNull
  public final SlidingWindowView slidingView;

  @NonNull
  public final AppCompatTextView startTime;

  @NonNull
  public final View topLine;

  private TimelineBinding(@NonNull View rootView, @NonNull TextView barTimeView,
      @NonNull TextView currentTimeView, @NonNull AppCompatTextView endTime,
      @NonNull AppCompatSeekBar seekBar, @NonNull AppCompatSeekBar seekBarBack,
      @NonNull ConstraintLayout segmentsFrame, @NonNull SegmentsView segmentsView,
      @NonNull AppCompatTextView selectedDurationTextView, @NonNull SlidingWindowView slidingView,
      @NonNull AppCompatTextView startTime, @NonNull View topLine) {
    this.rootView = rootView;
    this.barTimeView = barTimeView;
    this.currentTimeView = currentTimeView;
    this.endTime = endTime;
    this.seekBar = seekBar;
    this.seekBarBack = seekBarBack;
    this.segmentsFrame = segmentsFrame;
    this.segmentsView = segmentsView;
    this.selectedDurationTextView = selectedDurationTextView;
    this.slidingView = slidingView;
    this.startTime = startTime;
    this.topLine = topLine;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent flag: the two-argument inflate with a non-null parent always adds
   * the layout's views to that parent.
   */
  @NonNull
  public static TimelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so this check makes a null parent fail here with
    // the message "parent" instead of inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_timeline, parent);
    // When attaching, inflate returns the parent itself, so binding parent directly yields the
    // same root and getRoot returns the caller's container.
    return bind(parent);
  }

  /**
   * No cast is needed because the root field is a View. If rootView is not a ViewGroup,
   * findChildViewById finds nothing and the first lookup fails, reporting barTimeView.
   */
  @NonNull
  public static TimelineBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.barTimeView;
      TextView barTimeView = ViewBindings.findChildViewById(rootView, id);
      if (barTimeView == null) {
        break missingId;
      }

      id = R.id.currentTimeView;
      TextView currentTimeView = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeView == null) {
        break missingId;
      }

      id = R.id.endTime;
      AppCompatTextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBarBack;
      AppCompatSeekBar seekBarBack = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBack == null) {
        break missingId;
      }

      id = R.id.segmentsFrame;
      ConstraintLayout segmentsFrame = ViewBindings.findChildViewById(rootView, id);
      if (segmentsFrame == null) {
        break missingId;
      }

      id = R.id.segmentsView;
      SegmentsView segmentsView = ViewBindings.findChildViewById(rootView, id);
      if (segmentsView == null) {
        break missingId;
      }

      id = R.id.selectedDurationTextView;
      AppCompatTextView selectedDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectedDurationTextView == null) {
        break missingId;
      }

      id = R.id.slidingView;
      SlidingWindowView slidingView = ViewBindings.findChildViewById(rootView, id);
      if (slidingView == null) {
        break missingId;
      }

      id = R.id.startTime;
      AppCompatTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.topLine;
      // Kept as a plain View, so a view of any class with this id satisfies the lookup; typed
      // children above throw ClassCastException on a class mismatch.
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      return new TimelineBinding(rootView, barTimeView, currentTimeView, endTime, seekBar,
          seekBarBack, segmentsFrame, segmentsView, selectedDurationTextView, slidingView,
          startTime, topLine);
    }
    // For example, a parent holding all views except slidingView leaves id at R.id.slidingView, so
    // the message names it and startTime and topLine are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
