/*
 * Binds controller_video, a CoordinatorLayout screen holding a content container, a no-units text
 * view, a FrameLayout named progressBar, a search view and a units RecyclerView. inflate inflates
 * the layout and hands the root to bind. bind looks up the five children by id and builds the
 * binding only if all of them exist, otherwise throwing with the name of the first id it could not
 * find. The root also serves as coordinatorView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon_local_1504.R;

public final class VideoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * Same object as the private root; bind assigns it by cast rather than finding it by id.
   */
  @NonNull
  public final CoordinatorLayout coordinatorView;

  @NonNull
  public final TextView noUnitsTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RecyclerView unitsRecyclerView;

  private VideoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull CoordinatorLayout coordinatorView,
      @NonNull TextView noUnitsTextView, @NonNull FrameLayout progressBar,
      @NonNull SearchView searchView, @NonNull RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.coordinatorView = coordinatorView;
    this.noUnitsTextView = noUnitsTextView;
    this.progressBar = progressBar;
    this.searchView = searchView;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it. The
   * root is first inflated unattached, so attaching happens only through addView.
   */
  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The cast runs after contentContainer is found, so a root of another type that has that
      // child fails here with ClassCastException before the remaining lookups.
      CoordinatorLayout coordinatorView = (CoordinatorLayout) rootView;

      id = R.id.noUnitsTextView;
      TextView noUnitsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      return new VideoBinding((CoordinatorLayout) rootView, contentContainer, coordinatorView,
          noUnitsTextView, progressBar, searchView, unitsRecyclerView);
    }
    // A screen lacking only searchView stops with id equal to R.id.searchView, so the message
    // names it and unitsRecyclerView is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
