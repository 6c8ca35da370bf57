/*
 * Binds the root screen from controller_root, whose FrameLayout top view holds a nested layout
 * found under the contentRoot id. bind locates that child and wraps it with
 * NavigationBinding.bind, so the content field is itself a binding. The root and container fields
 * refer to the same FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class RootBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final NavigationBinding content;

  public final FrameLayout container;

  private RootBinding(FrameLayout rootView, NavigationBinding content,
      FrameLayout container) {
    this.rootView = rootView;
    this.content = content;
    this.container = container;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RootBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.controller_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RootBinding bind(View rootView) {
    int id;
    missingId: {
      // contentRoot is the only id this method checks itself; any missing views deeper inside are
      // left to the nested bind call.
      id = R.id.contentRoot;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // Whatever NavigationBinding.bind throws propagates out of this method unchanged, bypassing
      // the missing-id message below.
      NavigationBinding binding_content = NavigationBinding.bind(content);

      FrameLayout container = (FrameLayout) rootView;

      // The same FrameLayout is passed twice, so getRoot() and container return one object.
      return new RootBinding(container, binding_content, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
