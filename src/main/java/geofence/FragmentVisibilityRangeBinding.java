/*
 * Gives the visibility range screen typed access to its toolbar, its two zoom pickers and its done
 * button. inflate creates the layout tree and delegates to bind, which looks up the four views in
 * order and either builds the binding or throws, naming the first missing ID.
 */
package geofence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the visibility range screen: the toolbar, the pickers of the lowest and highest zoom
 * level and the done button.
 */
public final class FragmentVisibilityRangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NumberPicker minZoomPicker;

  @NonNull
  public final NumberPicker maxZoomPicker;

  @NonNull
  public final Button doneButton;

  private FragmentVisibilityRangeBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull NumberPicker minZoomPicker, @NonNull NumberPicker maxZoomPicker,
      @NonNull Button doneButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.minZoomPicker = minZoomPicker;
    this.maxZoomPicker = maxZoomPicker;
    this.doneButton = doneButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVisibilityRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added by hand, so bind always receives the layout's
    // own root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_visibility_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVisibilityRangeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it holds the ID whose view was not
    // found, for example the max picker's when only that picker is missing.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.minZoomPicker;
      NumberPicker minZoomPicker = ViewBindings.findChildViewById(rootView, id);
      if (minZoomPicker == null) {
        break missingId;
      }

      id = R.id.maxZoomPicker;
      NumberPicker maxZoomPicker = ViewBindings.findChildViewById(rootView, id);
      if (maxZoomPicker == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be the layout's LinearLayout
      // or the cast throws.
      return new FragmentVisibilityRangeBinding((LinearLayout) rootView, toolbar, minZoomPicker,
          maxZoomPicker, doneButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
