/*
 * Gives typed, non-null access to the seven child views of the controller_video_files layout,
 * whose FrameLayout root is returned by getRoot. inflate creates the layout and passes it to bind,
 * and bind also accepts a root inflated elsewhere. bind finds each child in declaration order and
 * either returns an instance holding all of them or throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalberix.wialon_local_1504.R;

public final class VideoFilesBinding implements ViewBinding {
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView calendarVideoFiles;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView filesRecycler;

  @NonNull
  public final TextView noFilesTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final MaterialButton tagsButton;

  private VideoFilesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView calendarVideoFiles, @NonNull ConstraintLayout constraintLayout,
      @NonNull View divider, @NonNull RecyclerView filesRecycler, @NonNull TextView noFilesTextView,
      @NonNull FrameLayout progressBar, @NonNull MaterialButton tagsButton) {
    this.rootView = rootView;
    this.calendarVideoFiles = calendarVideoFiles;
    this.constraintLayout = constraintLayout;
    this.divider = divider;
    this.filesRecycler = filesRecycler;
    this.noFilesTextView = noFilesTextView;
    this.progressBar = progressBar;
    this.tagsButton = tagsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. When attachToParent is true, the root is
    // added by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.controller_video_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFilesBinding bind(@NonNull View rootView) {
    int id;
    // No field here is the root itself, so all seven come from child lookups below it. Each lookup
    // stores id first, so a break reports the child just searched for.
    missingId: {
      id = R.id.calendarVideoFiles;
      RecyclerView calendarVideoFiles = ViewBindings.findChildViewById(rootView, id);
      if (calendarVideoFiles == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.filesRecycler;
      RecyclerView filesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filesRecycler == null) {
        break missingId;
      }

      id = R.id.noFilesTextView;
      TextView noFilesTextView = ViewBindings.findChildViewById(rootView, id);
      if (noFilesTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // Bound as a FrameLayout; a child with this id of another type throws ClassCastException at
      // this assignment.
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tagsButton;
      MaterialButton tagsButton = ViewBindings.findChildViewById(rootView, id);
      if (tagsButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every child was found, so a root of
      // another type fails at this point with ClassCastException.
      return new VideoFilesBinding((FrameLayout) rootView, calendarVideoFiles, constraintLayout,
          divider, filesRecycler, noFilesTextView, progressBar, tagsButton);
    }
    // If, say, filesRecycler and tagsButton were both absent, filesRecycler is searched first and
    // its resource name is what the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
