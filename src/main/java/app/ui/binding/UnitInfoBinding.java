/*
 * Inflates or wraps the unit info screen and exposes its root FrameLayout with five required
 * children: a scrolling content area, a progress frame, a list, a scroll-blocking view and a
 * settings section. inflate builds the tree from the unit info layout and hands it to bind. bind
 * resolves each child by id in a fixed order and either constructs the binding or throws with the
 * resource name of the first id it cannot find. No field aliases the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.stetho.R;
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView;

public final class UnitInfoBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final NestedScrollView content;

  /**
   * A FrameLayout, not a ProgressBar, despite the field name.
   */
  public final FrameLayout progressBar;

  public final RecyclerView recyclerView;

  public final View scrollDisabler;

  /**
   * Typed as the project's TitleSubtitleView; the layout must use that class under the
   * sectionSettings id.
   */
  public final TitleSubtitleView sectionSettings;

  private UnitInfoBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView content,
      @NonNull FrameLayout progressBar, @NonNull RecyclerView recyclerView,
      @NonNull View scrollDisabler, @NonNull TitleSubtitleView sectionSettings) {
    this.rootView = rootView;
    this.content = content;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.scrollDisabler = scrollDisabler;
    this.sectionSettings = sectionSettings;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout and every id except content are named through the fully qualified R class,
    // because the simple name R refers to the imported class.
    View root = inflater.inflate(com.jalberix.wialon_local_1504.R.layout.controller_unit_info,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Taken from the imported R class, unlike the ids that follow. The value stored in id here
      // is what getResourceName receives if content is missing.
      id = R.id.content;
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = com.jalberix.wialon_local_1504.R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.jalberix.wialon_local_1504.R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.jalberix.wialon_local_1504.R.id.scrollDisabler;
      View scrollDisabler = ViewBindings.findChildViewById(rootView, id);
      if (scrollDisabler == null) {
        break missingId;
      }

      id = com.jalberix.wialon_local_1504.R.id.sectionSettings;
      TitleSubtitleView sectionSettings = ViewBindings.findChildViewById(rootView, id);
      if (sectionSettings == null) {
        break missingId;
      }

      return new UnitInfoBinding((FrameLayout) rootView, content, progressBar, recyclerView,
          scrollDisabler, sectionSettings);
    }
    // The resource name is resolved from the root's resources, so it names whichever of the five
    // ids failed first, e.g. sectionSettings when all earlier lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
