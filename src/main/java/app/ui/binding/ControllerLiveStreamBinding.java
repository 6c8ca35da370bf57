/*
 * Wraps the inflated controller_live_stream_v2 layout and keeps a direct reference to its
 * RecyclerView, so callers read a field instead of searching the tree. inflate creates the view
 * tree and passes it to bind. bind finds the child and builds the instance, or throws when the
 * child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ControllerLiveStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView livestreams;

  private ControllerLiveStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView livestreams) {
    this.rootView = rootView;
    this.livestreams = livestreams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerLiveStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout parameters. Setting
    // attachToParent to true therefore needs a non-null parent, because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.controller_live_stream_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerLiveStreamBinding bind(@NonNull View rootView) {
    // A missing view breaks out and is reported by resource name.
    String missingId;
    missingId: {
      RecyclerView livestreams = ViewBindings.findChildViewById(rootView, R.id.livestreams);
      if (livestreams == null) {
        missingId = rootView.getResources().getResourceName(R.id.livestreams);
        break missingId;
      }
      // The cast assumes the layout's root is a ConstraintLayout. Any other root type throws
      // ClassCastException here.
      return new ControllerLiveStreamBinding((ConstraintLayout) rootView, livestreams);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
