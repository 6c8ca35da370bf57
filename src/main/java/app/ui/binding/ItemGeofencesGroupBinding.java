/*
 * Binds the item_geofences_group layout: seven views found by id plus the root, exposed as final
 * fields. inflate creates the tree and calls bind. bind checks each lookup in order and either
 * constructs the binding or throws a NullPointerException naming the first absent view. Callers
 * get either a complete binding or an exception, never a partial one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class ItemGeofencesGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowImageView;

  /**
   * Not found by id: bind stores the root ConstraintLayout here, so container and getRoot return
   * the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView dateTextView;

  /**
   * Typed as plain View, so whatever view class the layout places at this id is accepted without a
   * cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView invisibleImageView;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final IconImageView unitIconImageView;

  @NonNull
  public final TextView unitsAmountTextView;

  /**
   * container sits between invisibleImageView and moreButton here, unlike the field order. Both
   * ImageViews and both TextViews share types, so a swapped argument in bind would compile yet
   * bind the wrong views. Keep bind's call matching this order.
   */
  private ItemGeofencesGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowImageView, @NonNull TextView dateTextView, @NonNull View divider,
      @NonNull ImageView invisibleImageView, @NonNull ConstraintLayout container,
      @NonNull ImageButton moreButton, @NonNull IconImageView unitIconImageView,
      @NonNull TextView unitsAmountTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.dateTextView = dateTextView;
    this.divider = divider;
    this.invisibleImageView = invisibleImageView;
    this.container = container;
    this.moreButton = moreButton;
    this.unitIconImageView = unitIconImageView;
    this.unitsAmountTextView = unitsAmountTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGeofencesGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout parameters. Attaching happens afterwards with addView,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_geofences_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGeofencesGroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out and is reported by resource name.
    int id;
    // Lookups run top to bottom. Example: if dateTextView is missing, arrowImageView was found, id
    // equals R.id.dateTextView at the break, and divider and the rest are never searched.
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.invisibleImageView;
      ImageView invisibleImageView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleImageView == null) {
        break missingId;
      }

      // The root is cast rather than searched, because findChildViewById looks only below
      // rootView. A non-ConstraintLayout root throws ClassCastException before moreButton is
      // looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.moreButton;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.unitsAmountTextView;
      TextView unitsAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitsAmountTextView == null) {
        break missingId;
      }

      return new ItemGeofencesGroupBinding((ConstraintLayout) rootView, arrowImageView, dateTextView,
          divider, invisibleImageView, container, moreButton, unitIconImageView,
          unitsAmountTextView);
    }
    // The message uses the resource name rather than the raw integer id. Any missing view is thus
    // reported by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
