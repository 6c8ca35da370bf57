/*
 * Wraps the three views of the empty-list hint layout (an icon and two text views) in typed
 * fields. inflate adds the layout's views directly into the given parent and then passes that same
 * parent to bind, so the parent becomes the binding's root. bind looks up each child by id in a
 * fixed order and either builds the binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.stetho.R;

/**
 * View binding for the layout_empty_list_hint merge layout.
 */
public final class EmptyListHintBinding implements ViewBinding {
  /**
   * Holds the view given to bind; when created through inflate this is the caller's parent, not a
   * view created here, and getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private EmptyListHintBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyListHintBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated views are attached to parent and bind then searches from parent, so a null
    // parent is rejected up front with "parent" as the exception message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(com.jalberix.wialon_local_1504.R.layout.layout_empty_list_hint, parent);
    // The search starts at parent, so views already in parent with the same ids could be found
    // instead of the ones just inflated.
    return bind(parent);
  }

  @NonNull
  public static EmptyListHintBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by id.
    int id;
    // Each failed check breaks out of this block, and the return inside it runs only when all
    // three views were found.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new EmptyListHintBinding(rootView, icon, message, title);
    }
    // id still holds the last id tried, so getResourceName turns it into the full package:id/name
    // form; a missing title, for example, yields a message ending in ":id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
