/*
 * Binds the dashboard unit list item: a ConstraintLayout root holding a divider, a more button, a
 * title label and a unit icon. inflate builds the layout detached, optionally adds it to the
 * parent and passes it to bind. bind resolves the children in a fixed order and throws for the
 * first absent id, naming it, otherwise it builds the binding; the root is exposed both through
 * getRoot and as the container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UnitDashboardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final IconImageView unitIconImageView;

  private UnitDashboardItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout container, @NonNull ImageButton moreButton,
      @NonNull TextView titleTextView, @NonNull IconImageView unitIconImageView) {
    this.rootView = rootView;
    this.divider = divider;
    this.container = container;
    this.moreButton = moreButton;
    this.titleTextView = titleTextView;
    this.unitIconImageView = unitIconImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitDashboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so layout params come from parent; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.item_dashboard_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitDashboardItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every lookup records its id first, so a break carries the id of the missing view to the
    // message below.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is not searched by findChildViewById, so container is rootView cast directly; a
      // non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.moreButton;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      return new UnitDashboardItemBinding((ConstraintLayout) rootView, divider, container,
          moreButton, titleTextView, unitIconImageView);
    }
    // The qualified resource name of the first absent view becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
