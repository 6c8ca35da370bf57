/*
 * Binds the controller_whats_new layout: a CoordinatorLayout root and ten descendant views, with
 * the root also exposed as coordinatorLayout. inflate creates the tree detached from the parent,
 * adds it only when asked, and then relies on bind for every check. bind resolves the ten ids one
 * at a time in field order and leaves the labelled block at the first one missing. It then turns
 * that id into a resource name and throws a NullPointerException. All fields are final and set
 * once, so a binding always has every view present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Instances are built only inside bind, after each lookup has returned a view of the declared
 * type.
 */
public final class WhatsNewBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final ImageView astronaut;

  public final FrameLayout astronautFrameLayout;

  public final View buttonBackground;

  public final ScrollView contentsScrollView;

  public final Button continueButton;

  /**
   * The root itself, so it and getRoot refer to the same CoordinatorLayout.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final ImageView marsImageView;

  public final ImageView satellite;

  public final ImageView stars;

  public final LinearLayout whatsNewLinearLayout;

  public final TextView whatsNewTextView;

  private WhatsNewBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView astronaut,
      @NonNull FrameLayout astronautFrameLayout, @NonNull View buttonBackground,
      @NonNull ScrollView contentsScrollView, @NonNull Button continueButton,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageView marsImageView,
      @NonNull ImageView satellite, @NonNull ImageView stars,
      @NonNull LinearLayout whatsNewLinearLayout, @NonNull TextView whatsNewTextView) {
    this.rootView = rootView;
    this.astronaut = astronaut;
    this.astronautFrameLayout = astronautFrameLayout;
    this.buttonBackground = buttonBackground;
    this.contentsScrollView = contentsScrollView;
    this.continueButton = continueButton;
    this.coordinatorLayout = coordinatorLayout;
    this.marsImageView = marsImageView;
    this.satellite = satellite;
    this.stars = stars;
    this.whatsNewLinearLayout = whatsNewLinearLayout;
    this.whatsNewTextView = whatsNewTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned root is this layout's own root because attach is false. Passing true would
    // return the parent instead, which bind cannot use.
    View root = inflater.inflate(R.layout.controller_whats_new, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in field order. If astronaut and stars are both missing, only astronaut is
      // reported.
      id = R.id.astronaut;
      ImageView astronaut = ViewBindings.findChildViewById(rootView, id);
      if (astronaut == null) {
        break missingId;
      }

      id = R.id.astronautFrameLayout;
      FrameLayout astronautFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (astronautFrameLayout == null) {
        break missingId;
      }

      id = R.id.buttonBackground;
      // Declared as plain View, so any view class with this id passes.
      View buttonBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackground == null) {
        break missingId;
      }

      id = R.id.contentsScrollView;
      // The assignment casts to ScrollView; a view with this id of another type throws
      // ClassCastException here instead of reaching the null check.
      ScrollView contentsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentsScrollView == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // The root is used as-is because findChildViewById only searches below it. No id is
      // assigned, so the next failure reports its own id.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.marsImageView;
      ImageView marsImageView = ViewBindings.findChildViewById(rootView, id);
      if (marsImageView == null) {
        break missingId;
      }

      id = R.id.satellite;
      ImageView satellite = ViewBindings.findChildViewById(rootView, id);
      if (satellite == null) {
        break missingId;
      }

      id = R.id.stars;
      ImageView stars = ViewBindings.findChildViewById(rootView, id);
      if (stars == null) {
        break missingId;
      }

      id = R.id.whatsNewLinearLayout;
      LinearLayout whatsNewLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewLinearLayout == null) {
        break missingId;
      }

      id = R.id.whatsNewTextView;
      TextView whatsNewTextView = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewTextView == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded and the root cast above passed.
      return new WhatsNewBinding((CoordinatorLayout) rootView, astronaut, astronautFrameLayout,
          buttonBackground, contentsScrollView, continueButton, coordinatorLayout, marsImageView,
          satellite, stars, whatsNewLinearLayout, whatsNewTextView);
    }
    // Reports the first missing id by resource name, e.g. the name ending id/continueButton if
    // only the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
