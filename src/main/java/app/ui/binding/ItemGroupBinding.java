/*
 * Holds typed references to the views of the item_group layout. inflate creates the view tree
 * detached, optionally adds it to the parent, then passes it to bind. bind looks up each required
 * child by ID and builds the holder. The root must be a RelativeLayout, and lookup stops at the
 * first missing child, whose resource name goes into a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGroupBinding implements ViewBinding {
  /**
   * Returned by getRoot; every public field is a child found inside this root.
   */
  private final RelativeLayout rootView;

  public final ImageView arrowImageView;

  public final TextView dateTextView;

  public final View divider;

  public final ConstraintLayout layout;

  public final ImageButton moreButton;

  public final TextView promo;

  public final IconImageView unitIconImageView;

  public final TextView unitsAmountTextView;

  private ItemGroupBinding(RelativeLayout rootView, ImageView arrowImageView,
      TextView dateTextView, View divider, ConstraintLayout layout,
      ImageButton moreButton, TextView promo,
      IconImageView unitIconImageView, TextView unitsAmountTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.dateTextView = dateTextView;
    this.divider = divider;
    this.layout = layout;
    this.moreButton = moreButton;
    this.promo = promo;
    this.unitIconImageView = unitIconImageView;
    this.unitsAmountTextView = unitsAmountTextView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemGroupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself rather than the parent,
    // which is what bind needs; attaching is then done by hand.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemGroupBinding bind(View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error code after it, while id
    // keeps the ID being searched. Reaching the return means all eight children were found.
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageButton moreButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.promo;
      TextView promo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (promo == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = (IconImageView) ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.unitsAmountTextView;
      TextView unitsAmountTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitsAmountTextView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, a different
      // failure from a missing child.
      return new ItemGroupBinding((RelativeLayout) rootView, arrowImageView, dateTextView, divider,
          layout, moreButton, promo, unitIconImageView, unitsAmountTextView);
    }
    // getResourceName turns the numeric ID into its full package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
