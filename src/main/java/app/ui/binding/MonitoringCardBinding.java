/*
 * Binds the controller_monitoring_card layout, rooted in a CoordinatorLayout. It exposes the app
 * bar, collapsing toolbar, search field with its clear and exit controls, monitoring bar, toggle
 * group, menu button and content container. inflate builds the tree detached, adds it to parent on
 * request, and passes it to bind. bind resolves each child by ID in a fixed order and fails on the
 * first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MonitoringCardBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as CoordinatorLayout rather than a plain View.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final ImageView clearItemSearchField;

  public final CollapsingToolbarLayout collapsingToolbarLayout;

  public final FrameLayout contentContainer;

  public final Button disableSearchMode;

  public final EditText itemSearchField;

  public final LinearLayout monitoringBar;

  public final MaterialButtonToggleGroup monitoringButtonToggleGroup;

  public final ImageButton openMonitoringMenu;

  private MonitoringCardBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, ImageView clearItemSearchField,
      CollapsingToolbarLayout collapsingToolbarLayout,
      FrameLayout contentContainer, Button disableSearchMode,
      EditText itemSearchField, LinearLayout monitoringBar,
      MaterialButtonToggleGroup monitoringButtonToggleGroup,
      ImageButton openMonitoringMenu) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.clearItemSearchField = clearItemSearchField;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.contentContainer = contentContainer;
    this.disableSearchMode = disableSearchMode;
    this.itemSearchField = itemSearchField;
    this.monitoringBar = monitoringBar;
    this.monitoringButtonToggleGroup = monitoringButtonToggleGroup;
    this.openMonitoringMenu = openMonitoringMenu;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static MonitoringCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false and a non-null parent, inflate still uses the parent to build the
    // root's layout params. It then returns the root itself so bind can cast it.
    View root = inflater.inflate(R.layout.controller_monitoring_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException instead of returning null, so callers get either a complete
   * binding or an exception.
   */
  public static MonitoringCardBinding bind(View rootView) {
    int id;
    // Every lookup writes id before searching, so a break leaves id naming exactly the view that
    // was not found. For example, if appBarLayout is found but clearItemSearchField is not, the
    // message names clearItemSearchField.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches the root's children and their descendants. A view of the wrong
      // class would surface as ClassCastException, not as the missing-ID error.
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.clearItemSearchField;
      ImageView clearItemSearchField = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clearItemSearchField == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.disableSearchMode;
      Button disableSearchMode = (Button) ViewBindings.findChildViewById(rootView, id);
      if (disableSearchMode == null) {
        break missingId;
      }

      id = R.id.itemSearchField;
      EditText itemSearchField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (itemSearchField == null) {
        break missingId;
      }

      id = R.id.monitoringBar;
      LinearLayout monitoringBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (monitoringBar == null) {
        break missingId;
      }

      id = R.id.monitoringButtonToggleGroup;
      MaterialButtonToggleGroup monitoringButtonToggleGroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (monitoringButtonToggleGroup == null) {
        break missingId;
      }

      id = R.id.openMonitoringMenu;
      ImageButton openMonitoringMenu = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (openMonitoringMenu == null) {
        break missingId;
      }

      // Reached only when all nine children are non-null; the root cast requires a
      // CoordinatorLayout.
      return new MonitoringCardBinding((CoordinatorLayout) rootView, appBarLayout,
          clearItemSearchField, collapsingToolbarLayout, contentContainer, disableSearchMode,
          itemSearchField, monitoringBar, monitoringButtonToggleGroup, openMonitoringMenu);
    }
    // Converts the stored numeric ID into a package:type/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
