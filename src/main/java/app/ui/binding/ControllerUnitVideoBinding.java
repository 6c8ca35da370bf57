/*
 * Binds the controller_unit_video layout. inflate builds the tree; bind finds eight views by id,
 * takes the root as a CoordinatorLayout, and hands everything to the private constructor. Lookups
 * run in a fixed order and stop at the first absent view, which is named in the thrown
 * NullPointerException. A returned instance therefore never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon.presentation.support.views.SwipeViewPager;
import com.jalberix.wialon_local_1504.R;

public final class ControllerUnitVideoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView deleteFilesButton;

  /**
   * The root itself, not a child: bind casts rootView into this field, so it and getRoot refer to
   * one object.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView videoCamButton;

  @NonNull
  public final ImageView videoSettingsButton;

  @NonNull
  public final SwipeViewPager viewPager;

  /**
   * Argument order differs from field order: coordinator comes after toolbar. Three ImageView
   * parameters also share a type. Swapping two of them in bind's call would compile but attach
   * listeners to the wrong buttons, so keep the call in this order.
   */
  private ControllerUnitVideoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView deleteFilesButton,
      @NonNull FrameLayout progressBar, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout coordinator, @NonNull ImageView videoCamButton,
      @NonNull ImageView videoSettingsButton, @NonNull SwipeViewPager viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.deleteFilesButton = deleteFilesButton;
    this.progressBar = progressBar;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.coordinator = coordinator;
    this.videoCamButton = videoCamButton;
    this.videoSettingsButton = videoSettingsButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerUnitVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters even when it is not attached. When attachToParent is
    // true, parent must be non-null because addView is invoked on it.
    View root = inflater.inflate(R.layout.controller_unit_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerUnitVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out and is reported by resource name.
    int id;
    // Each check reads id just after it was assigned. When the block is left through break, id
    // still names the view that was missing.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.deleteFilesButton;
      ImageView deleteFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteFilesButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a CoordinatorLayout fails with
      // ClassCastException before videoCamButton and the later views are checked.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.videoCamButton;
      ImageView videoCamButton = ViewBindings.findChildViewById(rootView, id);
      if (videoCamButton == null) {
        break missingId;
      }

      id = R.id.videoSettingsButton;
      ImageView videoSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (videoSettingsButton == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ControllerUnitVideoBinding((CoordinatorLayout) rootView, appBar,
          deleteFilesButton, progressBar, tabLayout, toolbar, coordinator, videoCamButton,
          videoSettingsButton, viewPager);
    }
    // Example: with no toolbar in the layout, the message is the fixed prefix followed by the
    // resource name of R.id.toolbar. appBar, deleteFilesButton, progressBar and tabLayout have
    // already been found by then.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
