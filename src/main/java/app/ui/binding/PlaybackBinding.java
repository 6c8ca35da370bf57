/*
 * Binds the controller_playback layout, whose root is a FrameLayout, to twenty typed descendant
 * fields. inflate produces the root and always routes it through bind. bind walks the twenty ids
 * in field order, storing each result and stopping at the first one not found. The private
 * constructor is reached only when every lookup succeeded. Because each field is final and public,
 * callers read the views directly and can rely on none being null. The same id can't be reported
 * twice: the id variable is overwritten before each lookup, so the throw path sees only the one
 * that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.TitleSubtitleView;
import com.jalberix.wialon_local_1504.R;

/**
 * The type each field declares is what bind checks against, so changing a view's class in the
 * layout means changing the matching field here as well.
 */
public final class PlaybackBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; unlike the other layouts in this package, the root
   * here is a FrameLayout.
   */
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  public final View calendarBottomDivider;

  public final AppCompatImageView calendarIconImageView;

  public final FrameLayout calendarPlayback;

  public final TextView calendarTextView;

  /**
   * Declared as the app's own TitleSubtitleView; a view with this id of any other class fails the
   * assignment in bind with ClassCastException.
   */
  public final TitleSubtitleView cameraView;

  public final TextView dateTextView;

  public final LinearLayout dates;

  public final TextView fromTextView;

  public final TextView fromTimeTextView;

  public final LinearLayout linearLayout;

  public final AppCompatImageButton moreButton;

  public final FrameLayout noData;

  public final ProgressBar progress;

  public final FrameLayout progressFrame;

  public final ConstraintLayout reportsConstraint;

  public final Button requestButton;

  public final ConstraintLayout separator;

  public final TextView toTextView;

  public final TextView toTimeTextView;

  public final View topCalendarDivider;

  /**
   * Takes all twenty views in the same order as the fields; callers outside this class cannot use
   * it, which keeps the all-found rule intact.
   */
  private PlaybackBinding(@NonNull FrameLayout rootView, @NonNull View calendarBottomDivider,
      @NonNull AppCompatImageView calendarIconImageView, @NonNull FrameLayout calendarPlayback,
      @NonNull TextView calendarTextView, @NonNull TitleSubtitleView cameraView,
      @NonNull TextView dateTextView, @NonNull LinearLayout dates, @NonNull TextView fromTextView,
      @NonNull TextView fromTimeTextView, @NonNull LinearLayout linearLayout,
      @NonNull AppCompatImageButton moreButton, @NonNull FrameLayout noData,
      @NonNull ProgressBar progress, @NonNull FrameLayout progressFrame,
      @NonNull ConstraintLayout reportsConstraint, @NonNull Button requestButton,
      @NonNull ConstraintLayout separator, @NonNull TextView toTextView,
      @NonNull TextView toTimeTextView, @NonNull View topCalendarDivider) {
    this.rootView = rootView;
    this.calendarBottomDivider = calendarBottomDivider;
    this.calendarIconImageView = calendarIconImageView;
    this.calendarPlayback = calendarPlayback;
    this.calendarTextView = calendarTextView;
    this.cameraView = cameraView;
    this.dateTextView = dateTextView;
    this.dates = dates;
    this.fromTextView = fromTextView;
    this.fromTimeTextView = fromTimeTextView;
    this.linearLayout = linearLayout;
    this.moreButton = moreButton;
    this.noData = noData;
    this.progress = progress;
    this.progressFrame = progressFrame;
    this.reportsConstraint = reportsConstraint;
    this.requestButton = requestButton;
    this.separator = separator;
    this.toTextView = toTextView;
    this.toTimeTextView = toTimeTextView;
    this.topCalendarDivider = topCalendarDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that the returned view is the layout root itself; passing true
    // would return the parent, which bind would then misread.
    View root = inflater.inflate(R.layout.controller_playback, parent, false);
    if (attachToParent) {
      // parent is nullable in the signature but must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups start here and follow the field order; if calendarBottomDivider and noData are
      // both missing, only calendarBottomDivider is reported because the block is left at the
      // first failure.
      id = R.id.calendarBottomDivider;
      // findChildViewById searches the views beneath rootView, so an id placed on the root itself
      // would not be found here.
      View calendarBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (calendarBottomDivider == null) {
        break missingId;
      }

      id = R.id.calendarIconImageView;
      AppCompatImageView calendarIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (calendarIconImageView == null) {
        break missingId;
      }

      id = R.id.calendarPlayback;
      FrameLayout calendarPlayback = ViewBindings.findChildViewById(rootView, id);
      if (calendarPlayback == null) {
        break missingId;
      }

      id = R.id.calendarTextView;
      TextView calendarTextView = ViewBindings.findChildViewById(rootView, id);
      if (calendarTextView == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // The generic lookup result is cast to the declared type on assignment; a mismatch throws
      // ClassCastException here, before the null check.
      TitleSubtitleView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.dates;
      LinearLayout dates = ViewBindings.findChildViewById(rootView, id);
      if (dates == null) {
        break missingId;
      }

      id = R.id.fromTextView;
      TextView fromTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromTextView == null) {
        break missingId;
      }

      id = R.id.fromTimeTextView;
      TextView fromTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromTimeTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.moreButton;
      AppCompatImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.noData;
      FrameLayout noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressFrame;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = R.id.reportsConstraint;
      ConstraintLayout reportsConstraint = ViewBindings.findChildViewById(rootView, id);
      if (reportsConstraint == null) {
        break missingId;
      }

      id = R.id.requestButton;
      Button requestButton = ViewBindings.findChildViewById(rootView, id);
      if (requestButton == null) {
        break missingId;
      }

      id = R.id.separator;
      ConstraintLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.toTextView;
      TextView toTextView = ViewBindings.findChildViewById(rootView, id);
      if (toTextView == null) {
        break missingId;
      }

      id = R.id.toTimeTextView;
      TextView toTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toTimeTextView == null) {
        break missingId;
      }

      id = R.id.topCalendarDivider;
      View topCalendarDivider = ViewBindings.findChildViewById(rootView, id);
      if (topCalendarDivider == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all twenty children resolved, so a missing child
      // is always reported ahead of a wrong root type.
      return new PlaybackBinding((FrameLayout) rootView, calendarBottomDivider,
          calendarIconImageView, calendarPlayback, calendarTextView, cameraView, dateTextView,
          dates, fromTextView, fromTimeTextView, linearLayout, moreButton, noData, progress,
          progressFrame, reportsConstraint, requestButton, separator, toTextView, toTimeTextView,
          topCalendarDivider);
    }
    // The missing id becomes its full resource name; if only requestButton were missing, the
    // message would end with the package-qualified name ending id/requestButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
