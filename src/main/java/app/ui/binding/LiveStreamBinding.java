/*
 * Inflates or wraps the live stream screen layout and exposes its root LinearLayout with a map
 * frame and a streams list. inflate builds the tree and hands it to bind. bind resolves the two
 * children by id and builds the binding, or throws naming the first id it cannot find. The root
 * also fills the container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class LiveStreamBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root, it does not look up a child.
   */
  public final LinearLayout container;

  public final FrameLayout mapContainer;

  public final RecyclerView streamsRecycler;

  private LiveStreamBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull FrameLayout mapContainer, @NonNull RecyclerView streamsRecycler) {
    this.rootView = rootView;
    this.container = container;
    this.mapContainer = mapContainer;
    this.streamsRecycler = streamsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Sized against parent without attaching; the next line attaches only when attachToParent is
    // true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.controller_live_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveStreamBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The cast precedes every lookup, so a non-LinearLayout root throws ClassCastException
      // before any id is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.streamsRecycler;
      RecyclerView streamsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (streamsRecycler == null) {
        break missingId;
      }

      return new LiveStreamBinding((LinearLayout) rootView, container, mapContainer,
          streamsRecycler);
    }
    // If both children are missing, only mapContainer is reported, because it is checked first and
    // the block exits there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
