/*
 * Gives typed access to the item_summary_geofence row layout: an icon, a name, a unit count, an
 * arrow and a bottom divider inside a LinearLayout root. inflate builds the row, attaches it to
 * the parent if requested, and passes it to bind. bind looks up five children by id in a fixed
 * order and creates the holder only if all are found. Otherwise it throws with the first missing
 * id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryGeofenceItemBinding implements ViewBinding {
  private final LinearLayout root;

  public final ImageView arrow;

  public final View bottomDivider;

  /**
   * The view with id geoFenceIcon must be an IconImageView or a subclass. A plain ImageView under
   * that id makes the cast in bind throw ClassCastException.
   */
  public final IconImageView geoFenceIcon;

  public final TextView geoFenceName;

  public final TextView unitCount;

  private SummaryGeofenceItemBinding(LinearLayout root, ImageView arrow,
      View bottomDivider, IconImageView geoFenceIcon,
      TextView geoFenceName, TextView unitCount) {
    this.root = root;
    this.arrow = arrow;
    this.bottomDivider = bottomDivider;
    this.geoFenceIcon = geoFenceIcon;
    this.geoFenceName = geoFenceName;
    this.unitCount = unitCount;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static SummaryGeofenceItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_summary_geofence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SummaryGeofenceItemBinding bind(View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before every lookup so that, after a break, it still holds the id that was
      // not found. The error therefore names the earliest missing view in this order: arrow,
      // bottomDivider, geoFenceIcon, geoFenceName, unitCount.
      id = R.id.arrow;
      ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.geoFenceIcon;
      IconImageView geoFenceIcon = (IconImageView) ViewBindings.findChildViewById(rootView, id);
      if (geoFenceIcon == null) {
        break missingId;
      }

      id = R.id.geoFenceName;
      TextView geoFenceName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (geoFenceName == null) {
        break missingId;
      }

      id = R.id.unitCount;
      TextView unitCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitCount == null) {
        break missingId;
      }

      // This line is reached only when all five children were found. The root is cast to
      // LinearLayout only at this point, so a root of the wrong type fails after the lookups.
      return new SummaryGeofenceItemBinding((LinearLayout) rootView, arrow, bottomDivider,
          geoFenceIcon, geoFenceName, unitCount);
    }
    // getResourceName gives the id's package:type/entry name. A missing unitCount, for example,
    // produces a message ending in id/unitCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
