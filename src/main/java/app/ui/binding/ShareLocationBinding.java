/*
 * Gives typed access to the views of the controller_share_location layout: a frame root holding a
 * clickable background and a dialog container with a title and period choices (hour1, hour3, day,
 * week, customPeriod). inflate creates the tree and calls bind. bind finds each child by ID in a
 * fixed order and throws on the first one it cannot find. The root frame is reached by a cast and
 * is exposed a second time as rootFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ShareLocationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final TextView customPeriod;

  @NonNull
  public final TextView day;

  @NonNull
  public final LinearLayout dialogContainer;

  /**
   * The same view as rootView, set in bind by casting the root rather than by searching for a
   * child.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final TextView hour1;

  @NonNull
  public final TextView hour3;

  /**
   * Bound from the layout ID tv_title, so a missing-view error names tv_title, not title.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView week;

  private ShareLocationBinding(@NonNull FrameLayout rootView, @NonNull View clickableBackground,
      @NonNull TextView customPeriod, @NonNull TextView day, @NonNull LinearLayout dialogContainer,
      @NonNull FrameLayout rootFrame, @NonNull TextView hour1, @NonNull TextView hour3,
      @NonNull TextView title, @NonNull TextView week) {
    this.rootView = rootView;
    this.clickableBackground = clickableBackground;
    this.customPeriod = customPeriod;
    this.day = day;
    this.dialogContainer = dialogContainer;
    this.rootFrame = rootFrame;
    this.hour1 = hour1;
    this.hour3 = hour3;
    this.title = title;
    this.week = week;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters; with attachToParent true,
    // parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.controller_share_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareLocationBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its ID for the error below.
    int id;
    // id is updated before each search, so after a break it holds the missing view's ID. The
    // clickable background is checked first, the week option last.
    missingId: {
      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.customPeriod;
      TextView customPeriod = ViewBindings.findChildViewById(rootView, id);
      if (customPeriod == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      LinearLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // The cast sits after the dialog_container lookup, so a missing child among the first four
      // is reported before a root that is not a FrameLayout raises ClassCastException.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.hour1;
      TextView hour1 = ViewBindings.findChildViewById(rootView, id);
      if (hour1 == null) {
        break missingId;
      }

      id = R.id.hour3;
      TextView hour3 = ViewBindings.findChildViewById(rootView, id);
      if (hour3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.week;
      TextView week = ViewBindings.findChildViewById(rootView, id);
      if (week == null) {
        break missingId;
      }

      // rootView and rootFrame receive the same FrameLayout.
      return new ShareLocationBinding((FrameLayout) rootView, clickableBackground, customPeriod,
          day, dialogContainer, rootFrame, hour1, hour3, title, week);
    }
    // Converts the missing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
