/*
 * Gives typed, non-null access to the views of the controller_cluster_items layout. inflate builds
 * the layout and passes its root to bind, while bind can also be called on a view inflated
 * elsewhere. bind finds each required child in a fixed order and either returns a filled instance
 * or throws. The private constructor sets every field once, so an instance never holds a missing
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ClusterItemsBinding implements ViewBinding {
  private final FrameLayout rootView;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final LinearLayout dialogContainer;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView unitsRecyclerView;

  private ClusterItemsBinding(@NonNull FrameLayout rootView,
      @NonNull View clickableBackground, @NonNull LinearLayout dialogContainer,
      @NonNull FrameLayout frame, @NonNull TextView title,
      @NonNull RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.clickableBackground = clickableBackground;
    this.dialogContainer = dialogContainer;
    this.frame = frame;
    this.title = title;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClusterItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false lets the inflater build layout params for the root from
    // parent without attaching it. The addView below then attaches it, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.controller_cluster_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClusterItemsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out leaves id set to the first child
    // not found. With dialog_container and unitsRecyclerView both absent, the error names
    // dialog_container.
    missingId: {
      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      LinearLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      FrameLayout frame = (FrameLayout) rootView;

      id = com.facebook.stetho.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      return new ClusterItemsBinding((FrameLayout) rootView, clickableBackground,
          dialogContainer, frame, title, unitsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
