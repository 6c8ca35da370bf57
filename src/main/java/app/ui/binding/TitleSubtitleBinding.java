/*
 * Binds view_title_subtitle, a ConstraintLayout row with an arrow image, an icon image, three text
 * views and top and bottom dividers. inflate creates the row, optionally attaches it to parent,
 * then calls bind. bind looks up all seven children by id and returns a binding only when each one
 * is found; otherwise a NullPointerException names the first id not found. The root is not exposed
 * as a public field and is cast only when the binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class TitleSubtitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrowImageView;

  /**
   * Held as a plain View, so a view of any class with this id passes bind; the same holds for
   * topDivider.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final AppCompatImageView iconImageView;

  @NonNull
  public final TextView selectedGeoGroupsCounterTextView;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final View topDivider;

  private TitleSubtitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arrowImageView, @NonNull View bottomDivider,
      @NonNull AppCompatImageView iconImageView,
      @NonNull TextView selectedGeoGroupsCounterTextView,
      @NonNull TextView subtitleTextView, @NonNull TextView titleTextView,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.bottomDivider = bottomDivider;
    this.iconImageView = iconImageView;
    this.selectedGeoGroupsCounterTextView = selectedGeoGroupsCounterTextView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating against parent with attach set to false lets parent supply layout parameters without
   * adding the row. When attachToParent is true, parent must be non-null because addView is called
   * on it.
   */
  @NonNull
  public static TitleSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_title_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleSubtitleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.arrowImageView;
      AppCompatImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      // The typed image and text lookups throw ClassCastException if the found view has another
      // class, while this View-typed lookup cannot.
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.selectedGeoGroupsCounterTextView;
      TextView selectedGeoGroupsCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectedGeoGroupsCounterTextView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root cast is the last step, so a root of another type fails with ClassCastException
      // only after all seven children were found.
      return new TitleSubtitleBinding((ConstraintLayout) rootView, arrowImageView, bottomDivider,
          iconImageView, selectedGeoGroupsCounterTextView, subtitleTextView, titleTextView,
          topDivider);
    }
    // For example, a row missing only subtitleTextView reports that id, and titleTextView and
    // topDivider are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
