/*
 * Inflates the dashboard geofence list item and resolves each required child view into a public
 * final field, so callers reach them without repeated lookups. inflate builds the view tree and
 * hands it to bind. bind looks the children up one at a time, stops at the first id it cannot find
 * and reports that id by resource name, or else passes every view to the private constructor.
 * getRoot returns the outer ConstraintLayout, which is also exposed as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GeofenceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton geoFenceMoreButton;

  @NonNull
  public final View geofenceDivider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View titleStub;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final IconImageView unitIconImageView;

  @NonNull
  public final TextView unitsCountTextView;

  @NonNull
  public final View unitsInGeoFenceCountStub;

  private GeofenceItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton geoFenceMoreButton,
      @NonNull View geofenceDivider, @NonNull ConstraintLayout container, @NonNull View titleStub,
      @NonNull TextView titleTextView, @NonNull IconImageView unitIconImageView,
      @NonNull TextView unitsCountTextView, @NonNull View unitsInGeoFenceCountStub) {
    this.rootView = rootView;
    this.geoFenceMoreButton = geoFenceMoreButton;
    this.geofenceDivider = geofenceDivider;
    this.container = container;
    this.titleStub = titleStub;
    this.titleTextView = titleTextView;
    this.unitIconImageView = unitIconImageView;
    this.unitsCountTextView = unitsCountTextView;
    this.unitsInGeoFenceCountStub = unitsInGeoFenceCountStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeofenceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params while the root stays
    // detached; attaching is then done by addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_dashboard_geofence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofenceItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step writes its resource id into id before searching, so a break carries the id of
    // exactly the view that was not found; reaching the return means all the looked-up children
    // exist.
    missingId: {
      id = R.id.geoFenceMoreButton;
      ImageButton geoFenceMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (geoFenceMoreButton == null) {
        break missingId;
      }

      id = R.id.geofenceDivider;
      View geofenceDivider = ViewBindings.findChildViewById(rootView, id);
      if (geofenceDivider == null) {
        break missingId;
      }

      // findChildViewById searches only beneath rootView, never rootView itself, so container is
      // the root cast directly; a root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.titleStub;
      View titleStub = ViewBindings.findChildViewById(rootView, id);
      if (titleStub == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.unitsCountTextView;
      TextView unitsCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitsCountTextView == null) {
        break missingId;
      }

      id = R.id.unitsInGeoFenceCountStub;
      View unitsInGeoFenceCountStub = ViewBindings.findChildViewById(rootView, id);
      if (unitsInGeoFenceCountStub == null) {
        break missingId;
      }

      return new GeofenceItemBinding((ConstraintLayout) rootView, geoFenceMoreButton,
          geofenceDivider, container, titleStub, titleTextView, unitIconImageView,
          unitsCountTextView, unitsInGeoFenceCountStub);
    }
    // getResourceName turns the numeric id into its qualified package:type/name form, so the
    // exception names the absent view readably instead of as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
