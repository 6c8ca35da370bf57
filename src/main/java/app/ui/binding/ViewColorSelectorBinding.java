/*
 * Binds the view_color_selector layout to a container the caller already owns, not to a root of
 * its own. inflate adds the inflated content into parent, and bind then finds six buttons among
 * parent's descendants. The resulting binding's root is the parent passed in, so getRoot returns
 * the caller's container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ViewColorSelectorBinding implements ViewBinding {
  /**
   * Holds whatever view bind received, which is the caller's parent when created through inflate.
   * It is typed View because bind accepts any view without casting.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button blueButton;

  @NonNull
  public final Button brownButton;

  @NonNull
  public final Button greenButton;

  @NonNull
  public final Button orangeButton;

  @NonNull
  public final Button purpleButton;

  @NonNull
  public final Button redButton;

  private ViewColorSelectorBinding(@NonNull View rootView, @NonNull Button blueButton,
      @NonNull Button brownButton, @NonNull Button greenButton, @NonNull Button orangeButton,
      @NonNull Button purpleButton, @NonNull Button redButton) {
    this.rootView = rootView;
    this.blueButton = blueButton;
    this.brownButton = brownButton;
    this.greenButton = greenButton;
    this.orangeButton = orangeButton;
    this.purpleButton = purpleButton;
    this.redButton = redButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewColorSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is only an annotation. A null parent would otherwise
    // reach inflate, which then returns the views unattached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null parent, so the new views land inside parent.
    // The returned view is unused because bind works from parent.
    inflater.inflate(R.layout.view_color_selector, parent);
    // Passing parent makes it the binding root, so lookups search all of parent's descendants in
    // child order. Another view with the same id placed earlier in parent would be matched first.
    return bind(parent);
  }

  @NonNull
  public static ViewColorSelectorBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out and is reported by resource name.
    int id;
    missingId: {
      id = R.id.blueButton;
      Button blueButton = ViewBindings.findChildViewById(rootView, id);
      if (blueButton == null) {
        break missingId;
      }

      id = R.id.brownButton;
      Button brownButton = ViewBindings.findChildViewById(rootView, id);
      if (brownButton == null) {
        break missingId;
      }

      id = R.id.greenButton;
      Button greenButton = ViewBindings.findChildViewById(rootView, id);
      if (greenButton == null) {
        break missingId;
      }

      id = R.id.orangeButton;
      Button orangeButton = ViewBindings.findChildViewById(rootView, id);
      if (orangeButton == null) {
        break missingId;
      }

      id = R.id.purpleButton;
      Button purpleButton = ViewBindings.findChildViewById(rootView, id);
      if (purpleButton == null) {
        break missingId;
      }

      // redButton is checked last. If every other button exists but this one does not, id is
      // R.id.redButton at the break and the exception names it.
      id = R.id.redButton;
      Button redButton = ViewBindings.findChildViewById(rootView, id);
      if (redButton == null) {
        break missingId;
      }

      // No cast is applied to rootView, unlike the other bindings, so any View type is accepted as
      // the root.
      return new ViewColorSelectorBinding(rootView, blueButton, brownButton, greenButton,
          orangeButton, purpleButton, redButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
