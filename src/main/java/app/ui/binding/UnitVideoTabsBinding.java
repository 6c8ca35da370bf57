/*
 * Binds the controller_unit_video_v2 layout: a LinearLayout root holding the
 * MaterialButtonToggleGroup pelveToTabs and the FrameLayout pelveToContentContainer. inflate
 * builds it unattached, optionally adds it to parent, and passes it to bind. bind resolves both
 * children and throws at the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UnitVideoTabsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout pelveToContentContainer;

  public final MaterialButtonToggleGroup pelveToTabs;

  private UnitVideoTabsBinding(LinearLayout rootView,
      FrameLayout pelveToContentContainer,
      MaterialButtonToggleGroup pelveToTabs) {
    this.rootView = rootView;
    this.pelveToContentContainer = pelveToContentContainer;
    this.pelveToTabs = pelveToTabs;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitVideoTabsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate with attachToRoot false returns the layout root itself. When attachToParent is true,
    // the root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.controller_unit_video_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitVideoTabsBinding bind(View rootView) {
    int id;
    // pelveToContentContainer is looked up first, so if both children are absent the exception
    // names it rather than pelveToTabs.
    missingId: {
      id = R.id.pelveToContentContainer;
      FrameLayout pelveToContentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (pelveToContentContainer == null) {
        break missingId;
      }

      id = R.id.pelveToTabs;
      MaterialButtonToggleGroup pelveToTabs = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (pelveToTabs == null) {
        break missingId;
      }

      // The LinearLayout cast is the only check on the root's type.
      return new UnitVideoTabsBinding((LinearLayout) rootView, pelveToContentContainer,
          pelveToTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
