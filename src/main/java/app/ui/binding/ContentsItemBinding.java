/*
 * Builds the two-view contents_item row from inflated views. inflate creates the tree and hands it
 * to bind, which finds the image and the text view by ID. bind returns the binding only when both
 * views are found; otherwise it throws with the resource name of the missing one.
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

/**
 * Binds a layout whose root is a ConstraintLayout: one row of the what's new list
 * (layout contents_item).
 */
public final class ContentsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView circleImageView;

  @NonNull
  public final TextView contentsTextView;

  private ContentsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView circleImageView, @NonNull TextView contentsTextView) {
    this.rootView = rootView;
    this.circleImageView = circleImageView;
    this.contentsTextView = contentsTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater use parent's layout
    // parameters; attachment is done below, so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.contents_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentsItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its ID for the error below.
    int id;
    // id is set before each search, so on a break it names the view that was not found; the image
    // view is checked before the text view.
    missingId: {
      id = R.id.circleImageView;
      ImageView circleImageView = ViewBindings.findChildViewById(rootView, id);
      if (circleImageView == null) {
        break missingId;
      }

      id = R.id.contentsTextView;
      TextView contentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentsTextView == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout root is not a
      // ConstraintLayout, even when both children exist.
      return new ContentsItemBinding((ConstraintLayout) rootView, circleImageView, contentsTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
