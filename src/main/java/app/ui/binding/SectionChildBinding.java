/*
 * Binds the item_section_child layout: a ConstraintLayout root with an arrow image, a divider, and
 * title and value text views. inflate builds the root and passes it to bind. bind resolves four
 * child ids and takes the root itself as the constraintLayout field. The binding is created only
 * when all four children are present.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class SectionChildBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView arrowImageView;

  public final View divider;

  /**
   * The same object as the root returned by getRoot; it is taken from rootView rather than looked
   * up by id.
   */
  public final ConstraintLayout constraintLayout;

  public final TextView titleTextView;

  public final TextView valueTextView;

  private SectionChildBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowImageView,
      @NonNull View divider, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView titleTextView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.divider = divider;
    this.constraintLayout = constraintLayout;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that bind always receives this layout's ConstraintLayout
    // and not the parent.
    View root = inflater.inflate(R.layout.item_section_child, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionChildBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // No id is set before this step, because findChildViewById looks only beneath rootView and
      // could not return the root. A later failure therefore still reports the right id.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The root is cast twice, once into constraintLayout above and once here. A root that is not
      // a ConstraintLayout fails at the earlier cast, after the first two lookups.
      return new SectionChildBinding((ConstraintLayout) rootView, arrowImageView, divider,
          constraintLayout, titleTextView, valueTextView);
    }
    // The message carries the first missing id, e.g. the name ending id/valueTextView when only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
