/*
 * Wraps the video files item layout, whose root is itself a VideoFilesView, so bind performs no
 * child lookups: the same view is returned by getRoot and exposed as videoFiles. inflate builds
 * the layout detached, attaches it only on request and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalberix.wialon.presentation.support.views.video.videofiles.VideoFilesView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;

public final class VideoFilesViewBinding implements ViewBinding {
  @NonNull
  private final VideoFilesView rootView;

  @NonNull
  public final VideoFilesView videoFiles;

  private VideoFilesViewBinding(@NonNull VideoFilesView rootView, @NonNull VideoFilesView videoFiles) {
    this.rootView = rootView;
    this.videoFiles = videoFiles;
  }

  @Override
  @NonNull
  public VideoFilesView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFilesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_video_files_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFilesViewBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a NullPointerException naming the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a VideoFilesView throws ClassCastException at this cast.
    VideoFilesView videoFiles = (VideoFilesView) rootView;

    return new VideoFilesViewBinding((VideoFilesView) rootView, videoFiles);
  }
}
