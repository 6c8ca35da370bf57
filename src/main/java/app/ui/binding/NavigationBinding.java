/*
 * Wraps an already inflated navigation root that must contain a NavigationMenuPanel child. There
 * is no inflate method, so the caller supplies the view tree.
 */
package app.ui.binding;

import android.view.View;

import com.jalberix.wialon.presentation.root.NavigationMenuPanel;
import com.jalberix.wialon.presentation.support.views.HideBottomNavigationConstraintLayout;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NavigationBinding implements ViewBinding {
  private final HideBottomNavigationConstraintLayout rootView;

  public final NavigationMenuPanel navigationViews;

  private NavigationBinding(HideBottomNavigationConstraintLayout rootView,
      NavigationMenuPanel navigationViews) {
    this.rootView = rootView;
    this.navigationViews = navigationViews;
  }

  @Override
  public HideBottomNavigationConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a single required child, no labeled block is needed: a missing panel throws at once with
   * its resource name. A root that is not a HideBottomNavigationConstraintLayout fails at the cast
   * in the return.
   */
  public static NavigationBinding bind(View rootView) {
    int id = R.id.navigationViews;
    NavigationMenuPanel navigationViews = ViewBindings.findChildViewById(rootView, id);
    if (navigationViews == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new NavigationBinding((HideBottomNavigationConstraintLayout) rootView, navigationViews);
  }
}
