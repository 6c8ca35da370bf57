/*
 * Binds the view_stream_full_screen layout, whose root is a ConstraintLayout holding a ProgressBar
 * and a media3 PlayerView. inflate creates the tree and hands it to bind. bind looks up both
 * children and returns a binding only when both exist, otherwise throwing a NullPointerException
 * with the missing view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ViewStreamFullScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  /**
   * Same object as the root: bind fills this field by casting rootView, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout videoContainer;

  @NonNull
  public final PlayerView videoView;

  private ViewStreamFullScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progress, @NonNull ConstraintLayout videoContainer,
      @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.progress = progress;
    this.videoContainer = videoContainer;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStreamFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout parameters without attaching. With attachToParent true, parent must
    // be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.view_stream_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStreamFullScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out and is reported by resource name.
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast runs between the two lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException before videoView is searched.
      ConstraintLayout videoContainer = (ConstraintLayout) rootView;

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new ViewStreamFullScreenBinding((ConstraintLayout) rootView, progress, videoContainer,
          videoView);
    }
    // Reached only through break, when id still holds the id of the view that was not found:
    // progress or videoView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
