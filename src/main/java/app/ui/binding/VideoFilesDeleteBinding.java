/*
 * Gives typed, non-null access to the eight child views of the controller_video_files_delete
 * layout, including an AppBarLayout, a Toolbar, a CheckBox and a RecyclerView. The
 * CoordinatorLayout root is returned by getRoot. inflate creates the layout and passes it to bind,
 * and bind also wraps a root inflated elsewhere. bind checks each child in declaration order and
 * either returns a complete instance or throws, so the fields can be used without null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon_local_1504.R;

public final class VideoFilesDeleteBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout deleteFilesProgressBar;

  @NonNull
  public final ImageView deleteSelected;

  @NonNull
  public final RecyclerView filesRecycler;

  @NonNull
  public final TextView noDataTextView;

  @NonNull
  public final CheckBox selectAll;

  @NonNull
  public final TextView selectedCount;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which passes a view for each parameter only after
   * finding it.
   */
  private VideoFilesDeleteBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout deleteFilesProgressBar,
      @NonNull ImageView deleteSelected, @NonNull RecyclerView filesRecycler,
      @NonNull TextView noDataTextView, @NonNull CheckBox selectAll,
      @NonNull TextView selectedCount, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.deleteFilesProgressBar = deleteFilesProgressBar;
    this.deleteSelected = deleteSelected;
    this.filesRecycler = filesRecycler;
    this.noDataTextView = noDataTextView;
    this.selectAll = selectAll;
    this.selectedCount = selectedCount;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFilesDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. Attaching
    // happens below through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.controller_video_files_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFilesDeleteBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, which lets the error path name the child that failed;
    // lookups stop at the first failure.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.deleteFilesProgressBar;
      FrameLayout deleteFilesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (deleteFilesProgressBar == null) {
        break missingId;
      }

      id = R.id.deleteSelected;
      // Bound as an ImageView; a view with this id of another class causes ClassCastException here
      // instead of a null result.
      ImageView deleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelected == null) {
        break missingId;
      }

      id = R.id.filesRecycler;
      RecyclerView filesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filesRecycler == null) {
        break missingId;
      }

      id = R.id.noDataTextView;
      TextView noDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (noDataTextView == null) {
        break missingId;
      }

      id = R.id.selectAll;
      CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.selectedCount;
      TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all eight children were found, so a root
      // of another type throws ClassCastException at this point.
      return new VideoFilesDeleteBinding((CoordinatorLayout) rootView, appBarLayout,
          deleteFilesProgressBar, deleteSelected, filesRecycler, noDataTextView, selectAll,
          selectedCount, toolbar);
    }
    // For example, with noDataTextView and toolbar both missing, noDataTextView is looked up
    // first, so its full resource name ends up in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
