/*
 * Gives typed, non-null access to the fifteen views of the controller_notification_details_map
 * layout. inflate creates the layout and passes its root to bind, and bind can also wrap a root
 * inflated elsewhere. bind resolves each child in a set order and constructs an instance only when
 * all fourteen searched children exist; otherwise it throws. Every public field is therefore
 * non-null for the life of the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class NotificationDetailsMapBinding implements ViewBinding {
  /**
   * Same object as coordinatorLayout; private so that callers reach it through getRoot.
   */
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final NestedScrollView contentsScrollView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final IconImageView notificationImageView;

  @NonNull
  public final TextView notificationTypeTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView typeImageView;

  /**
   * Only bind calls this constructor, which is how the class guarantees that every argument was
   * found in the layout before an instance exists.
   */
  private NotificationDetailsMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull View clickableBackground,
      @NonNull NestedScrollView contentsScrollView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageView handle,
      @NonNull LinearLayout linear, @NonNull FrameLayout mapContainer,
      @NonNull TextView messageTextView, @NonNull IconImageView notificationImageView,
      @NonNull TextView notificationTypeTextView, @NonNull FrameLayout progressBar,
      @NonNull TextView timeTextView, @NonNull TextView titleTextView, @NonNull Toolbar toolbar,
      @NonNull ImageView typeImageView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.clickableBackground = clickableBackground;
    this.contentsScrollView = contentsScrollView;
    this.coordinatorLayout = coordinatorLayout;
    this.handle = handle;
    this.linear = linear;
    this.mapContainer = mapContainer;
    this.messageTextView = messageTextView;
    this.notificationImageView = notificationImageView;
    this.notificationTypeTextView = notificationTypeTextView;
    this.progressBar = progressBar;
    this.timeTextView = timeTextView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
    this.typeImageView = typeImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationDetailsMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching lets the root take layout params from parent.
    // The explicit addView below then attaches it and requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.controller_notification_details_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationDetailsMapBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block runs the lookups one after another. Any failed lookup breaks out with id
    // still set to the missing child, so the code after the block can report it.
    missingId: {
      id = R.id.bottomSheet;
      ConstraintLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.contentsScrollView;
      // The lookup is generic and its result is cast to the declared type, so a child with this id
      // that is not a NestedScrollView throws ClassCastException instead of returning null.
      NestedScrollView contentsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentsScrollView == null) {
        break missingId;
      }

      // Taken by casting the root, because the child search covers only views below the root and
      // would not find the root itself.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.linear;
      LinearLayout linear = ViewBindings.findChildViewById(rootView, id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.notificationImageView;
      IconImageView notificationImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationImageView == null) {
        break missingId;
      }

      id = R.id.notificationTypeTextView;
      TextView notificationTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationTypeTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.typeImageView;
      ImageView typeImageView = ViewBindings.findChildViewById(rootView, id);
      if (typeImageView == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as coordinatorLayout, so both
      // refer to one view.
      return new NotificationDetailsMapBinding((CoordinatorLayout) rootView, bottomSheet,
          clickableBackground, contentsScrollView, coordinatorLayout, handle, linear, mapContainer,
          messageTextView, notificationImageView, notificationTypeTextView, progressBar,
          timeTextView, titleTextView, toolbar, typeImageView);
    }
    // Reached only through a break. For example, if the layout lacked both handle and toolbar,
    // handle is checked first and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
