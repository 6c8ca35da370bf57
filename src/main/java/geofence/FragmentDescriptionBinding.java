/*
 * Turns the inflated geofence description layout into typed references to its four child views, so
 * the screen code need not look views up itself. Both entry points end in bind, which throws as
 * soon as a required view is absent, so every field is set once and is never null afterwards.
 */
package geofence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the geofence description screen: the toolbar with the done button, the editable
 * description text and the web view that shows an HTML description.
 */
public final class FragmentDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText descriptionTextView;

  @NonNull
  public final WebView descriptionWebView;

  @NonNull
  public final ImageButton doneImageButton;

  @NonNull
  public final Toolbar toolbar;

  private FragmentDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull EditText descriptionTextView, @NonNull WebView descriptionWebView,
      @NonNull ImageButton doneImageButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.descriptionWebView = descriptionWebView;
    this.doneImageButton = doneImageButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root by hand, so bind always receives the
    // layout's own root rather than the parent; a true flag therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_geofence_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDescriptionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first view not found. Checks run in field order: with both the web view and the
    // button missing, only the web view is reported.
    missingId: {
      id = R.id.descriptionTextView;
      EditText descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.descriptionWebView;
      WebView descriptionWebView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.doneImageButton;
      ImageButton doneImageButton = ViewBindings.findChildViewById(rootView, id);
      if (doneImageButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be the layout's LinearLayout; any other view makes this cast throw.
      return new FragmentDescriptionBinding((LinearLayout) rootView, descriptionTextView,
          descriptionWebView, doneImageButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
