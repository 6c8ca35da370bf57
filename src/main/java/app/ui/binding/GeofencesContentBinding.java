/*
 * Binds the geofences content screen: a CoordinatorLayout root holding a map container, a
 * sliding-up layout and panel with a tab layout and swipe pager, a search view, area and perimeter
 * labels, a create button, a progress frame and a no-results label. inflate builds the layout
 * detached, attaches it only on request and delegates to bind. bind resolves each required child
 * in a fixed order and throws for the first one absent, naming its resource id; otherwise all
 * references go to the private constructor. The root is exposed twice, through getRoot and the
 * coordinatorLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;
import com.jalberix.wialon.presentation.support.views.SwipeViewPager;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GeofencesContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout areaContainer;

  @NonNull
  public final TextView areaTextView;

  /**
   * Bound from the layout id back_view, so this field name and the id it comes from differ.
   */
  @NonNull
  public final FrameLayout backView;

  @NonNull
  public final ImageButton createGeofenceButton;

  /**
   * Bound from the layout id guideline5; renaming either the id or this field does not rename the
   * other.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  /**
   * Same object as the root returned by getRoot, taken by casting rather than by lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView noGeofencesFoundTextView;

  @NonNull
  public final TextView perimeterTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final ConstraintLayout slidingUpPanel;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final SwipeViewPager viewPager;

  private GeofencesContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout areaContainer, @NonNull TextView areaTextView,
      @NonNull FrameLayout backView, @NonNull ImageButton createGeofenceButton,
      @NonNull Guideline guideline, @NonNull ImageView handle, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout mapContainer, @NonNull TextView noGeofencesFoundTextView,
      @NonNull TextView perimeterTextView, @NonNull FrameLayout progressBar,
      @NonNull SearchView searchView, @NonNull SlidingUpLayout slidingUpLayout,
      @NonNull ConstraintLayout slidingUpPanel, @NonNull TabLayout tabLayout,
      @NonNull SwipeViewPager viewPager) {
    this.rootView = rootView;
    this.areaContainer = areaContainer;
    this.areaTextView = areaTextView;
    this.backView = backView;
    this.createGeofenceButton = createGeofenceButton;
    this.guideline = guideline;
    this.handle = handle;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.coordinatorLayout = coordinatorLayout;
    this.mapContainer = mapContainer;
    this.noGeofencesFoundTextView = noGeofencesFoundTextView;
    this.perimeterTextView = perimeterTextView;
    this.progressBar = progressBar;
    this.searchView = searchView;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpPanel = slidingUpPanel;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeofencesContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the new tree detached while still using parent for layout params; with
    // attachToParent true a null parent fails at addView.
    View root = inflater.inflate(R.layout.controller_geofences_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofencesContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in declaration order and stop at the first miss, so when several views are
    // absent only the earliest is reported; for example, with both mapContainer and tabLayout
    // missing the message names mapContainer.
    missingId: {
      id = R.id.areaContainer;
      ConstraintLayout areaContainer = ViewBindings.findChildViewById(rootView, id);
      if (areaContainer == null) {
        break missingId;
      }

      id = R.id.areaTextView;
      TextView areaTextView = ViewBindings.findChildViewById(rootView, id);
      if (areaTextView == null) {
        break missingId;
      }

      id = R.id.back_view;
      FrameLayout backView = ViewBindings.findChildViewById(rootView, id);
      if (backView == null) {
        break missingId;
      }

      id = R.id.createGeofenceButton;
      ImageButton createGeofenceButton = ViewBindings.findChildViewById(rootView, id);
      if (createGeofenceButton == null) {
        break missingId;
      }

      // The id searched for is guideline5, not guideline, so a change to that layout id has to be
      // made here as well as in the layout.
      id = R.id.guideline5;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so this reference comes from casting
      // rootView; a root of any other type throws ClassCastException here, after the earlier
      // lookups have already succeeded.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.noGeofencesFoundTextView;
      TextView noGeofencesFoundTextView = ViewBindings.findChildViewById(rootView, id);
      if (noGeofencesFoundTextView == null) {
        break missingId;
      }

      id = R.id.perimeterTextView;
      TextView perimeterTextView = ViewBindings.findChildViewById(rootView, id);
      if (perimeterTextView == null) {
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

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpPanel;
      ConstraintLayout slidingUpPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanel == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Many parameters share a type, so the argument order has to track the constructor exactly;
      // swapping areaTextView and perimeterTextView, both TextView, would still compile but bind
      // each field to the other label.
      return new GeofencesContentBinding((CoordinatorLayout) rootView, areaContainer, areaTextView,
          backView, createGeofenceButton, guideline, handle, imageView3, imageView4,
          coordinatorLayout, mapContainer, noGeofencesFoundTextView, perimeterTextView, progressBar,
          searchView, slidingUpLayout, slidingUpPanel, tabLayout, viewPager);
    }
    // getResourceName yields the qualified name of the id held when the block was left, which is
    // the first absent view in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
