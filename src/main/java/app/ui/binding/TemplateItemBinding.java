/*
 * Wraps a row built from the item_template layout: a check mark, a divider and the template's
 * text. inflate creates the row and passes it to bind. bind resolves the three children by id, in
 * that order, and returns a binding with all fields set, or throws a NullPointerException naming
 * the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class TemplateItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView checkImageView;

  public final View divider;

  public final TextView templateTextView;

  private TemplateItemBinding(ConstraintLayout rootView,
      AppCompatImageView checkImageView, View divider,
      TextView templateTextView) {
    this.rootView = rootView;
    this.checkImageView = checkImageView;
    this.divider = divider;
    this.templateTextView = templateTextView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TemplateItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens through addView below, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateItemBinding bind(View rootView) {
    int id;
    // Each step stores the id before its search, so a break leaves id holding the first view that
    // could not be found.
    missingId: {
      id = R.id.checkImageView;
      AppCompatImageView checkImageView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.templateTextView;
      TextView templateTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (templateTextView == null) {
        break missingId;
      }

      // The cast requires the row's top view to be a ConstraintLayout; any other type raises
      // ClassCastException rather than the missing-view message.
      return new TemplateItemBinding((ConstraintLayout) rootView, checkImageView, divider,
          templateTextView);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
