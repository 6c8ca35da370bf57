/*
 * Wraps the views of the unit details screen in typed public fields: a banner, a tab layout in its
 * container, a ComposeView card inside a NestedScrollView, a view pager, a progress container and
 * two plain views. inflate creates the layout under a RelativeLayout root, optionally adds it to a
 * parent, and passes the new root to bind. bind looks up ten children by id in a fixed order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon.presentation.support.views.BannerView;
import com.jalberix.wialon.presentation.support.views.SwipeViewPager;
import com.jalberix.wialon_local_1504.R;

/**
 * View binding for the controller_unit_details layout.
 */
public final class UnitDetailsBinding implements ViewBinding {
  /**
   * The inflated root; bind casts the view it receives to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BannerView indicatorsAndSensorsBanner;

  /**
   * Typed only as View, so any view class with this id passes the lookup.
   */
  @NonNull
  public final View menuBinding;

  /**
   * Typed as FrameLayout, so the view with this id must be a FrameLayout or subclass; a plain
   * progress widget would fail the cast in bind.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout tabLayoutContainer;

  @NonNull
  public final ComposeView unitCard;

  @NonNull
  public final NestedScrollView unitCardContainer;

  @NonNull
  public final View unitCardDivider;

  @NonNull
  public final View touchOverlay;

  /**
   * Typed as SwipeViewPager, so the view with this id must be that class or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final SwipeViewPager viewPager;

  /**
   * Private; bind is the only caller, and only after all ten lookups succeed, so no field is null.
   */
  private UnitDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull BannerView indicatorsAndSensorsBanner, @NonNull View menuBinding,
      @NonNull FrameLayout progressBar, @NonNull TabLayout tabLayout,
      @NonNull LinearLayout tabLayoutContainer, @NonNull ComposeView unitCard,
      @NonNull NestedScrollView unitCardContainer, @NonNull View unitCardDivider,
      @NonNull View touchOverlay, @NonNull SwipeViewPager viewPager) {
    this.rootView = rootView;
    this.indicatorsAndSensorsBanner = indicatorsAndSensorsBanner;
    this.menuBinding = menuBinding;
    this.progressBar = progressBar;
    this.tabLayout = tabLayout;
    this.tabLayoutContainer = tabLayoutContainer;
    this.unitCard = unitCard;
    this.unitCardContainer = unitCardContainer;
    this.unitCardDivider = unitCardDivider;
    this.touchOverlay = touchOverlay;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; it is passed to the inflater so the root
   * gets layout params suited to parent.
   */
  @NonNull
  public static UnitDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_unit_details, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitDetailsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by id.
    int id;
    // A null lookup breaks out to the error code below; the return inside runs only when all ten
    // views are present.
    missingId: {
      id = R.id.indicatorsAndSensorsBanner;
      BannerView indicatorsAndSensorsBanner = ViewBindings.findChildViewById(rootView, id);
      if (indicatorsAndSensorsBanner == null) {
        break missingId;
      }

      id = R.id.menuBinding;
      View menuBinding = ViewBindings.findChildViewById(rootView, id);
      if (menuBinding == null) {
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

      id = R.id.tabLayoutContainer;
      LinearLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      id = R.id.unitCard;
      ComposeView unitCard = ViewBindings.findChildViewById(rootView, id);
      if (unitCard == null) {
        break missingId;
      }

      id = R.id.unitCardContainer;
      NestedScrollView unitCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (unitCardContainer == null) {
        break missingId;
      }

      id = R.id.unitCardDivider;
      View unitCardDivider = ViewBindings.findChildViewById(rootView, id);
      if (unitCardDivider == null) {
        break missingId;
      }

      // Looked up as a plain View, so only a missing id can make this step fail.
      id = R.id.touchOverlay;
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes after all lookups, so a root of another type fails with
      // ClassCastException rather than the missing-view message.
      return new UnitDetailsBinding((RelativeLayout) rootView, indicatorsAndSensorsBanner,
          menuBinding, progressBar, tabLayout, tabLayoutContainer, unitCard, unitCardContainer,
          unitCardDivider, touchOverlay, viewPager);
    }
    // id holds the first id whose lookup returned null; getResourceName expands it, e.g. a missing
    // viewPager gives a message ending in ":id/viewPager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
