/*
 * Binds the video unit list item: a ConstraintLayout root with a camera count label, a camera
 * image, a divider, a unit icon and a unit name label. inflate builds the layout detached,
 * optionally attaches it and hands it to bind. bind resolves each child in order and throws for
 * the first absent id by name, otherwise it builds the binding; the root appears both through
 * getRoot and as container.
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

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoUnitItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraCountTextView;

  @NonNull
  public final ImageView cameraImageView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final IconImageView unitIconImageView;

  @NonNull
  public final TextView unitNameTextView;

  private VideoUnitItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraCountTextView, @NonNull ImageView cameraImageView,
      @NonNull View divider, @NonNull ConstraintLayout container,
      @NonNull IconImageView unitIconImageView, @NonNull TextView unitNameTextView) {
    this.rootView = rootView;
    this.cameraCountTextView = cameraCountTextView;
    this.cameraImageView = cameraImageView;
    this.divider = divider;
    this.container = container;
    this.unitIconImageView = unitIconImageView;
    this.unitNameTextView = unitNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoUnitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only contributes layout params; when attachToParent is true
    // parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_video_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoUnitItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id is set before each search, so breaking out leaves it equal to the view that was not
    // found; for example, with only divider absent, the two camera views resolve and the message
    // names divider.
    missingId: {
      id = R.id.cameraCountTextView;
      TextView cameraCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (cameraCountTextView == null) {
        break missingId;
      }

      id = R.id.cameraImageView;
      ImageView cameraImageView = ViewBindings.findChildViewById(rootView, id);
      if (cameraImageView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // findChildViewById skips the root itself, so container is the root cast; a root of another
      // type throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.unitNameTextView;
      TextView unitNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitNameTextView == null) {
        break missingId;
      }

      // cameraCountTextView and unitNameTextView are both TextView, so swapping them in this call
      // would still compile but bind each field to the wrong label.
      return new VideoUnitItemBinding((ConstraintLayout) rootView, cameraCountTextView,
          cameraImageView, divider, container, unitIconImageView, unitNameTextView);
    }
    // getResourceName converts the stored id into its readable qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
