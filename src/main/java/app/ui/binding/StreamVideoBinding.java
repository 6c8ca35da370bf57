/*
 * Binds the view_stream_video layout: a ConstraintLayout root holding a camera name label, a play
 * button with its overlay, a progress bar and a media3 PlayerView. inflate builds the tree
 * detached, optionally adds it to parent, and hands it to bind. bind resolves each child in order
 * and stops at the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StreamVideoBinding implements ViewBinding {
  /**
   * Same object as the public layout field; getRoot returns it typed as ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final TextView camNameTextView;

  public final ImageView playButton;

  public final FrameLayout playButtonOverlay;

  public final ProgressBar progressBar;

  public final ConstraintLayout layout;

  public final PlayerView videoView;

  private StreamVideoBinding(ConstraintLayout rootView, TextView camNameTextView,
      ImageView playButton, FrameLayout playButtonOverlay,
      ProgressBar progressBar, ConstraintLayout layout,
      PlayerView videoView) {
    this.rootView = rootView;
    this.camNameTextView = camNameTextView;
    this.playButton = playButton;
    this.playButtonOverlay = playButtonOverlay;
    this.progressBar = progressBar;
    this.layout = layout;
    this.videoView = videoView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static StreamVideoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the inflated root rather than parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.view_stream_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StreamVideoBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that was not
    // found. For example, a missing progressBar is reported as progressBar even though the three
    // earlier views were found.
    missingId: {
      id = R.id.camNameTextView;
      TextView camNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (camNameTextView == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playButtonOverlay;
      FrameLayout playButtonOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (playButtonOverlay == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root doubles as layout, so no lookup or null check applies; a root of another type
      // throws ClassCastException here.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.videoView;
      PlayerView videoView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new StreamVideoBinding((ConstraintLayout) rootView, camNameTextView, playButton,
          playButtonOverlay, progressBar, layout, videoView);
    }
    // Only one of the five looked-up children can be named here; layout never can.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
