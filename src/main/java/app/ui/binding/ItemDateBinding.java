/*
 * Gives typed access to the three child views of the item_date layout under its FrameLayout root.
 * inflate creates the tree and passes the root to bind. bind finds icon, title and badgeImageView
 * in that order and throws a NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds item_date, one item of the main screen's navigation strip: its icon, its title and the
 * badge shown over the icon.
 */
public final class ItemDateBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageView icon;

  public final TextView title;

  public final ImageView badgeImageView;

  /**
   * The fields carry no null annotations here, but bind calls this constructor only after all
   * three lookups returned non-null views.
   */
  private ItemDateBinding(FrameLayout rootView, ImageView icon, TextView title,
      ImageView badgeImageView) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.badgeImageView = badgeImageView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemDateBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here. With attachToParent true it must be non-null, since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.item_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDateBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.badgeImageView;
      ImageView badgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (badgeImageView == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if item_date's root is not a FrameLayout, even
      // when all three children were found.
      return new ItemDateBinding((FrameLayout) rootView, icon, title, badgeImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
