/*
 * Wraps the item_stream_view layout, whose root is itself the StreamingView. No child lookups are
 * needed, and both fields point at that single view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;

public final class StreamViewItemBinding implements ViewBinding {
  private final StreamingView root;

  public final StreamingView streamView;

  private StreamViewItemBinding(StreamingView root, StreamingView streamView) {
    this.root = root;
    this.streamView = streamView;
  }

  @Override
  public StreamingView getRoot() {
    return root;
  }

  public static StreamViewItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_stream_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the id-based binds, nothing is searched for here. A null rootView throws
   * NullPointerException with the text "rootView", and a root of another class throws
   * ClassCastException at the cast.
   */
  public static StreamViewItemBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    StreamingView streamView = (StreamingView) rootView;
    StreamingView rootBinding = streamView;

    // The same view is passed twice, so getRoot() and streamView return one object.
    return new StreamViewItemBinding(rootBinding, streamView);
  }
}
