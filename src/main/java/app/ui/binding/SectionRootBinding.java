/*
 * Binds the item_section_root layout: a ConstraintLayout root with a divider and title and value
 * text views. inflate detaches, optionally attaches, then calls bind. bind checks three child ids
 * in order, throwing on the first one missing. It reuses the root as the constraintLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class SectionRootBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View divider;

  /**
   * Refers to the root itself, so it and getRoot return the same instance.
   */
  public final ConstraintLayout constraintLayout;

  public final TextView titleTextView;

  public final TextView valueTextView;

  private SectionRootBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView titleTextView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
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
  public static SectionRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is this layout's root; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_section_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionRootBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Taken directly from rootView, because findChildViewById searches only descendants. id
      // still holds R.id.divider here, but this step cannot break out.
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

      // Reached only when all three lookups returned views.
      return new SectionRootBinding((ConstraintLayout) rootView, divider, constraintLayout,
          titleTextView, valueTextView);
    }
    // The first missing id, e.g. R.id.titleTextView if the title is absent, becomes a resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
