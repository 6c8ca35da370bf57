/*
 * Holds typed references to the views of the controller_base_map layout, built either by inflating
 * that layout through inflate or by wrapping an already inflated root through bind. inflate always
 * delegates to bind. bind returns a binding only when all twelve required children are found under
 * the root, and otherwise throws with the name of the first id it could not find. The root must be
 * a CatchTouchFrameLayout, because bind casts it and uses the same object for both the private
 * root and the public mapContainer field. Fields are final and set once, so a binding keeps the
 * views that existed when it was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalberix.wialon.presentation.map.base.ScaleLine;
import com.jalberix.wialon.presentation.support.views.AddressTextView;
import com.jalberix.wialon.presentation.support.views.CatchTouchFrameLayout;
import com.jalberix.wialon_local_1504.R;

public final class BaseMapBinding implements ViewBinding {
  /**
   * Root returned by getRoot; the same instance as mapContainer.
   */
  @NonNull
  private final CatchTouchFrameLayout rootView;

  @NonNull
  public final AddressTextView address;

  /**
   * Not looked up by id: bind assigns the root itself here, so mapContainer and getRoot() are one
   * object.
   */
  @NonNull
  public final CatchTouchFrameLayout mapContainer;

  @NonNull
  public final RelativeLayout bottomControls;

  @NonNull
  public final FloatingActionButton buildTrack;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final FloatingActionButton centerOnMultipleUnits;

  @NonNull
  public final FloatingActionButton centerOnOneUnit;

  @NonNull
  public final FloatingActionButton centerOnTrack;

  @NonNull
  public final FloatingActionButton compassImageView;

  @NonNull
  public final FrameLayout map;

  @NonNull
  public final FloatingActionButton mapLayersButton;

  @NonNull
  public final ScaleLine scaleLine;

  @NonNull
  public final FloatingActionButton targetImageView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private BaseMapBinding(@NonNull CatchTouchFrameLayout rootView,
      @NonNull AddressTextView address, @NonNull CatchTouchFrameLayout mapContainer,
      @NonNull RelativeLayout bottomControls, @NonNull FloatingActionButton buildTrack,
      @NonNull LinearLayout buttons, @NonNull FloatingActionButton centerOnMultipleUnits,
      @NonNull FloatingActionButton centerOnOneUnit,
      @NonNull FloatingActionButton centerOnTrack,
      @NonNull FloatingActionButton compassImageView, @NonNull FrameLayout map,
      @NonNull FloatingActionButton mapLayersButton, @NonNull ScaleLine scaleLine,
      @NonNull FloatingActionButton targetImageView) {
    this.rootView = rootView;
    this.address = address;
    this.mapContainer = mapContainer;
    this.bottomControls = bottomControls;
    this.buildTrack = buildTrack;
    this.buttons = buttons;
    this.centerOnMultipleUnits = centerOnMultipleUnits;
    this.centerOnOneUnit = centerOnOneUnit;
    this.centerOnTrack = centerOnTrack;
    this.compassImageView = compassImageView;
    this.map = map;
    this.mapLayersButton = mapLayersButton;
    this.scaleLine = scaleLine;
    this.targetImageView = targetImageView;
  }

  @Override
  @NonNull
  public CatchTouchFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false so that a non-null parent can supply layout parameters
   * without receiving the root, then adds the root by hand only when asked. parent may be null
   * only when attachToParent is false, because addView is called on it otherwise.
   */
  @NonNull
  public static BaseMapBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_base_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but a root that is not a CatchTouchFrameLayout fails with
   * ClassCastException.
   */
  @NonNull
  public static BaseMapBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.address;
      // findChildViewById searches the root's children and their subtrees, never the root itself,
      // which is why mapContainer is taken by cast instead. A found view of the wrong class throws
      // ClassCastException on this assignment.
      AddressTextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      // The cast comes after the address lookup, so a root of the wrong type that has no address
      // child reports the missing address rather than a ClassCastException.
      CatchTouchFrameLayout mapContainer = (CatchTouchFrameLayout) rootView;

      id = R.id.bottomControls;
      RelativeLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.buildTrack;
      FloatingActionButton buildTrack = ViewBindings.findChildViewById(rootView, id);
      if (buildTrack == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.centerOnMultipleUnits;
      FloatingActionButton centerOnMultipleUnits = ViewBindings.findChildViewById(rootView, id);
      if (centerOnMultipleUnits == null) {
        break missingId;
      }

      id = R.id.centerOnOneUnit;
      FloatingActionButton centerOnOneUnit = ViewBindings.findChildViewById(rootView, id);
      if (centerOnOneUnit == null) {
        break missingId;
      }

      id = R.id.centerOnTrack;
      FloatingActionButton centerOnTrack = ViewBindings.findChildViewById(rootView, id);
      if (centerOnTrack == null) {
        break missingId;
      }

      id = R.id.compassImageView;
      FloatingActionButton compassImageView = ViewBindings.findChildViewById(rootView, id);
      if (compassImageView == null) {
        break missingId;
      }

      id = R.id.map;
      FrameLayout map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapLayersButton;
      FloatingActionButton mapLayersButton = ViewBindings.findChildViewById(rootView, id);
      if (mapLayersButton == null) {
        break missingId;
      }

      id = R.id.scaleLine;
      ScaleLine scaleLine = ViewBindings.findChildViewById(rootView, id);
      if (scaleLine == null) {
        break missingId;
      }

      id = R.id.targetImageView;
      FloatingActionButton targetImageView = ViewBindings.findChildViewById(rootView, id);
      if (targetImageView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; this root cast cannot fail because the
      // same cast already passed above.
      return new BaseMapBinding((CatchTouchFrameLayout) rootView, address, mapContainer,
          bottomControls, buildTrack, buttons, centerOnMultipleUnits, centerOnOneUnit, centerOnTrack,
          compassImageView, map, mapLayersButton, scaleLine, targetImageView);
    }
    // id still holds the last id tried. For example, with address and bottomControls present but
    // buildTrack absent, the block breaks at buildTrack and the message ends with that id's
    // resource name; later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
