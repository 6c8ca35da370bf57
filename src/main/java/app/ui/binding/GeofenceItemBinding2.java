/*
 * Inflates or wraps the geofence list item and exposes its root ConstraintLayout and six required
 * children: a divider, a frame, the geofence text, two image views and a more button. inflate
 * builds the item and passes it to bind. bind looks up each child by id in declaration order and
 * either builds the binding or throws naming the first id it cannot find. The root doubles as the
 * container field, and the binding holds no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class GeofenceItemBinding2 implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View divider;

  public final FrameLayout frameLayout;

  public final TextView geofenceTextView;

  public final ImageView invisibleImageView;

  /**
   * Same object as rootView: bind fills it from the cast root.
   */
  public final ConstraintLayout container;

  public final ImageButton moreButton;

  /**
   * Declared with the project's IconImageView type. A plain ImageView under the unitIconImageView
   * id fails with ClassCastException in bind rather than the missing-view message.
   */
  public final IconImageView unitIconImageView;

  private GeofenceItemBinding2(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull FrameLayout frameLayout, @NonNull TextView geofenceTextView,
      @NonNull ImageView invisibleImageView, @NonNull ConstraintLayout container,
      @NonNull ImageButton moreButton, @NonNull IconImageView unitIconImageView) {
    this.rootView = rootView;
    this.divider = divider;
    this.frameLayout = frameLayout;
    this.geofenceTextView = geofenceTextView;
    this.invisibleImageView = invisibleImageView;
    this.container = container;
    this.moreButton = moreButton;
    this.unitIconImageView = unitIconImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeofenceItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params but the item is not attached by the inflater. The next line
    // attaches it only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_geofence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofenceItemBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.geofenceTextView;
      TextView geofenceTextView = ViewBindings.findChildViewById(rootView, id);
      if (geofenceTextView == null) {
        break missingId;
      }

      id = R.id.invisibleImageView;
      ImageView invisibleImageView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleImageView == null) {
        break missingId;
      }

      // Cast after four successful lookups; a root that is not a ConstraintLayout throws
      // ClassCastException here.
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

      // The root is passed twice, as rootView and as container.
      return new GeofenceItemBinding2((ConstraintLayout) rootView, divider, frameLayout,
          geofenceTextView, invisibleImageView, container, moreButton, unitIconImageView);
    }
    // id holds the last assigned id. If moreButton is missing the message names moreButton, and
    // unitIconImageView is not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
