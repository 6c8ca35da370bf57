/*
 * Binds the item_history_date layout, whose FrameLayout root also serves as the container field,
 * plus its one required child button. inflate creates the tree unattached, optionally adds it to
 * parent, and hands it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHistoryDateBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  public final Button itemButton;

  private ItemHistoryDateBinding(FrameLayout rootView, FrameLayout container,
      Button itemButton) {
    this.rootView = rootView;
    this.container = container;
    this.itemButton = itemButton;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemHistoryDateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root, not the parent.
    View root = inflater.inflate(R.layout.item_history_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemHistoryDateBinding bind(View rootView) {
    int id;
    missingId: {
      // container needs no lookup because it is the root itself, so only itemButton can be
      // reported missing.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.itemButton;
      Button itemButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (itemButton == null) {
        break missingId;
      }

      return new ItemHistoryDateBinding((FrameLayout) rootView, container, itemButton);
    }
    // Reached only when itemButton is absent; the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
