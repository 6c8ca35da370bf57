/*
 * Binds a layout whose root view is itself the only bound view: a single TextView that is exposed
 * both as the root and as label.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalberix.wialon_local_1504.R;

public final class EventDividerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView label;

  private EventDividerBinding(@NonNull TextView rootView, @NonNull TextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_event_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventDividerBinding bind(@NonNull View rootView) {
    // An explicit null check replaces the ID lookups that the other bindings use, because this
    // layout has no child views to find.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any TextView root passes; any other root type throws ClassCastException. label and rootView
    // always refer to the same object.
    TextView label = (TextView) rootView;

    return new EventDividerBinding((TextView) rootView, label);
  }
}
