/*
 * Inflates or wraps a promo card layout and exposes its root RelativeLayout with a close button
 * and two material buttons. inflate builds the card and hands it to bind. bind resolves the three
 * buttons by id in a fixed order and either builds the binding or throws naming the first id it
 * cannot find. The root also fills the container field. Click handling is left to the callers of
 * the exposed buttons.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalberix.wialon_local_1504.R;

public final class PromoCustomizableUnitCardBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Bound to the id close rather than closeButton. The same holds for the other two buttons, which
   * use the ids goToSettings and gotIt.
   */
  public final ImageButton closeButton;

  public final MaterialButton goToSettingsButton;

  public final MaterialButton gotItButton;

  /**
   * Same object as rootView: bind assigns the cast root.
   */
  public final RelativeLayout container;

  private PromoCustomizableUnitCardBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull MaterialButton goToSettingsButton,
      @NonNull MaterialButton gotItButton, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.goToSettingsButton = goToSettingsButton;
    this.gotItButton = gotItButton;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromoCustomizableUnitCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is sized from parent's layout params without attaching; the next line attaches it
    // only when attachToParent is true, requiring a non-null parent.
    View root = inflater.inflate(R.layout.promo_customizable_unit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoCustomizableUnitCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.goToSettings;
      // Both action buttons must be MaterialButton. A plain Button under these ids throws
      // ClassCastException at the assignment.
      MaterialButton goToSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (goToSettingsButton == null) {
        break missingId;
      }

      id = R.id.gotIt;
      MaterialButton gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      // Cast after all three lookups; a root that is not a RelativeLayout throws
      // ClassCastException only once every button id exists.
      RelativeLayout container = (RelativeLayout) rootView;

      return new PromoCustomizableUnitCardBinding((RelativeLayout) rootView, closeButton,
          goToSettingsButton, gotItButton, container);
    }
    // The reported name uses the id, so a missing close button is reported as close, not
    // closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
