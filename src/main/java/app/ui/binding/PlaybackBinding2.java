/*
 * Binds the playback request screen: a camera name and camera selector, date and from/to time
 * texts, an interval selector, an overlay frame, a request button and a scrolling content view.
 * inflate creates the tree from its layout, optionally attaches it, and delegates to bind. bind
 * resolves nine children by id in a fixed order and throws on the first one absent. The
 * ConstraintLayout root is held privately and exposed only through getRoot(). Unlike several
 * sibling bindings, content is a separate child here rather than the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class PlaybackBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final LinearLayout cameraSelector;

  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView fromTimeTextView;

  @NonNull
  public final LinearLayout intervalSelector;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final Button requestPlayback;

  @NonNull
  public final TextView toTimeTextView;

  private PlaybackBinding2(@NonNull ConstraintLayout rootView, @NonNull TextView cameraName,
      @NonNull LinearLayout cameraSelector, @NonNull NestedScrollView content,
      @NonNull TextView dateTextView, @NonNull TextView fromTimeTextView,
      @NonNull LinearLayout intervalSelector, @NonNull FrameLayout overlay,
      @NonNull Button requestPlayback, @NonNull TextView toTimeTextView) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.cameraSelector = cameraSelector;
    this.content = content;
    this.dateTextView = dateTextView;
    this.fromTimeTextView = fromTimeTextView;
    this.intervalSelector = intervalSelector;
    this.overlay = overlay;
    this.requestPlayback = requestPlayback;
    this.toTimeTextView = toTimeTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params during inflation but is not attached to by the inflater.
    // Attaching happens only through the explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.controller_playback_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaybackBinding2 bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Order runs cameraName, cameraSelector, content, then the time texts and controls. If
    // cameraSelector and overlay are both absent, the message names cameraSelector.
    missingId: {
      id = R.id.cameraName;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.cameraSelector;
      LinearLayout cameraSelector = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelector == null) {
        break missingId;
      }

      // content's id is taken from com.facebook.stetho.R instead of the app's R class. The view
      // found must be a NestedScrollView, or the implicit cast throws ClassCastException.
      id = com.facebook.stetho.R.id.content;
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.fromTimeTextView;
      TextView fromTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromTimeTextView == null) {
        break missingId;
      }

      id = R.id.intervalSelector;
      LinearLayout intervalSelector = ViewBindings.findChildViewById(rootView, id);
      if (intervalSelector == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.requestPlayback;
      Button requestPlayback = ViewBindings.findChildViewById(rootView, id);
      if (requestPlayback == null) {
        break missingId;
      }

      id = R.id.toTimeTextView;
      TextView toTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toTimeTextView == null) {
        break missingId;
      }

      // The root cast comes after all nine lookups. A root that is not a ConstraintLayout fails
      // only once every child has been found.
      return new PlaybackBinding2((ConstraintLayout) rootView, cameraName, cameraSelector, content,
          dateTextView, fromTimeTextView, intervalSelector, overlay, requestPlayback, toTimeTextView);
    }
    // The failing id is turned into its full resource name, for example package:id/overlay, for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
