/*
 * Wraps the views of the geofence visibility screen in typed public fields: two input layouts with
 * their EditTextWithSuffix fields, a toolbar, dividers and containers. inflate creates the layout
 * under a CoordinatorLayout root, optionally adds it to a parent and passes the new root to bind.
 * bind checks eleven child ids in a fixed order and uses the root itself for the coordinatorLayout
 * field. It either returns a binding with every field set or throws, naming the first id that was
 * not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.jalberix.wialon.presentation.support.views.EditTextWithSuffix;
import com.jalberix.wialon_local_1504.R;

/**
 * View binding for the controller_geofences_visibility layout.
 */
public final class GeofencesVisibilityBinding implements ViewBinding {
  /**
   * The same object as coordinatorLayout: bind passes the cast root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ImageView editDone;

  @NonNull
  public final TextInputLayout inputLayoutMax;

  @NonNull
  public final TextInputLayout inputLayoutMin;

  /**
   * Typed as EditTextWithSuffix, so the view with this id must be that class or a subclass; a
   * plain EditText there fails the cast inside bind.
   */
  @NonNull
  public final EditTextWithSuffix maxVisibilityTextView;

  @NonNull
  public final EditTextWithSuffix minVisibilityTextView;

  /**
   * Not looked up by id; it is the root view itself, cast to CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Declared as the appcompat Toolbar, so the layout's view with this id must be that class or a
   * subclass.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View topDivider;

  @NonNull
  public final ConstraintLayout visibilityConstraint;

  @NonNull
  public final FrameLayout visibilityFrame;

  @NonNull
  public final TextView visibilityTextView;

  private GeofencesVisibilityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View bottomDivider, @NonNull ImageView editDone,
      @NonNull TextInputLayout inputLayoutMax, @NonNull TextInputLayout inputLayoutMin,
      @NonNull EditTextWithSuffix maxVisibilityTextView,
      @NonNull EditTextWithSuffix minVisibilityTextView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar,
      @NonNull View topDivider, @NonNull ConstraintLayout visibilityConstraint,
      @NonNull FrameLayout visibilityFrame, @NonNull TextView visibilityTextView) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.editDone = editDone;
    this.inputLayoutMax = inputLayoutMax;
    this.inputLayoutMin = inputLayoutMin;
    this.maxVisibilityTextView = maxVisibilityTextView;
    this.minVisibilityTextView = minVisibilityTextView;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbar = toolbar;
    this.topDivider = topDivider;
    this.visibilityConstraint = visibilityConstraint;
    this.visibilityFrame = visibilityFrame;
    this.visibilityTextView = visibilityTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; it is passed to the inflater so the root
   * gets layout params suited to parent.
   */
  @NonNull
  public static GeofencesVisibilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_geofences_visibility, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofencesVisibilityBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by id.
    int id;
    // Each null result breaks to the error code after this block, and the return inside it runs
    // only when all lookups succeed.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.editDone;
      ImageView editDone = ViewBindings.findChildViewById(rootView, id);
      if (editDone == null) {
        break missingId;
      }

      id = R.id.inputLayoutMax;
      TextInputLayout inputLayoutMax = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutMax == null) {
        break missingId;
      }

      id = R.id.inputLayoutMin;
      TextInputLayout inputLayoutMin = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutMin == null) {
        break missingId;
      }

      id = R.id.maxVisibilityTextView;
      EditTextWithSuffix maxVisibilityTextView = ViewBindings.findChildViewById(rootView, id);
      if (maxVisibilityTextView == null) {
        break missingId;
      }

      id = R.id.minVisibilityTextView;
      EditTextWithSuffix minVisibilityTextView = ViewBindings.findChildViewById(rootView, id);
      if (minVisibilityTextView == null) {
        break missingId;
      }

      // This cast comes after the first six lookups, so when a view near the top of the sequence
      // is missing the caller sees the missing-view message, and only otherwise a
      // ClassCastException for a wrong root type.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.visibilityConstraint;
      ConstraintLayout visibilityConstraint = ViewBindings.findChildViewById(rootView, id);
      if (visibilityConstraint == null) {
        break missingId;
      }

      id = R.id.visibilityFrame;
      FrameLayout visibilityFrame = ViewBindings.findChildViewById(rootView, id);
      if (visibilityFrame == null) {
        break missingId;
      }

      id = R.id.visibilityTextView;
      TextView visibilityTextView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityTextView == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as coordinatorLayout, so both
      // fields refer to the same view.
      return new GeofencesVisibilityBinding((CoordinatorLayout) rootView, bottomDivider, editDone,
          inputLayoutMax, inputLayoutMin, maxVisibilityTextView, minVisibilityTextView,
          coordinatorLayout, toolbar, topDivider, visibilityConstraint, visibilityFrame,
          visibilityTextView);
    }
    // id holds the first id whose lookup returned null; getResourceName expands it to
    // package:id/name, e.g. a message ending in ":id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
