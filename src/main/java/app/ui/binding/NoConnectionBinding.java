/*
 * Binds the controller_no_connection layout: a CoordinatorLayout root with three FrameLayouts and
 * three TextViews below it. inflate inflates the layout and hands the root to bind. bind looks up
 * all six children and returns a binding only when each exists; otherwise it throws with the
 * resource name of the first one not found. No public field refers to the root, so it is reachable
 * only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class NoConnectionBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, so the cast in bind throws ClassCastException for any other root
   * type, but only after all six children were found.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout errorLayout;

  @NonNull
  public final FrameLayout errorSuccessLayout;

  @NonNull
  public final TextView errorSuccessTextView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final FrameLayout noConnectionLayout;

  @NonNull
  public final TextView noConnectionTextView;

  private NoConnectionBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout errorLayout,
      @NonNull FrameLayout errorSuccessLayout, @NonNull TextView errorSuccessTextView,
      @NonNull TextView errorTextView, @NonNull FrameLayout noConnectionLayout,
      @NonNull TextView noConnectionTextView) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.errorSuccessLayout = errorSuccessLayout;
    this.errorSuccessTextView = errorSuccessTextView;
    this.errorTextView = errorTextView;
    this.noConnectionLayout = noConnectionLayout;
    this.noConnectionTextView = noConnectionTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoConnectionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the root is created but left detached. With true it is added to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.controller_no_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoConnectionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    // Lookups follow field order; findChildViewById searches below the root and never matches the
    // root itself.
    missingId: {
      id = R.id.errorLayout;
      FrameLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errorSuccessLayout;
      FrameLayout errorSuccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorSuccessLayout == null) {
        break missingId;
      }

      id = R.id.errorSuccessTextView;
      TextView errorSuccessTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorSuccessTextView == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.noConnectionLayout;
      FrameLayout noConnectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionLayout == null) {
        break missingId;
      }

      id = R.id.noConnectionTextView;
      TextView noConnectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionTextView == null) {
        break missingId;
      }

      return new NoConnectionBinding((CoordinatorLayout) rootView, errorLayout, errorSuccessLayout,
          errorSuccessTextView, errorTextView, noConnectionLayout, noConnectionTextView);
    }
    // If errorLayout exists but errorSuccessLayout does not, id still equals
    // R.id.errorSuccessLayout here, so that name is reported and the four later ids are not
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
