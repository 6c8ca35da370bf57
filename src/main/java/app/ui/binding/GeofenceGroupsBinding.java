/*
 * Binds the controller_geofences_groups layout, whose root is a single RecyclerView exposed both
 * as the root and as recyclerView, so bind needs no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalberix.wialon_local_1504.R;

public final class GeofenceGroupsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private GeofenceGroupsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GeofenceGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_geofences_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofenceGroupsBinding bind(@NonNull View rootView) {
    // The explicit null check gives a named NullPointerException, since no lookup would otherwise
    // run on rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any RecyclerView root passes; a root of any other type throws ClassCastException. Both
    // fields hold the same object.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new GeofenceGroupsBinding((RecyclerView) rootView, recyclerView);
  }
}
