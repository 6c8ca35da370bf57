/*
 * Gives typed access to the views of controller_notification_filter under a FrameLayout root.
 * inflate creates the tree, adds it to parent only when asked, and hands the root to bind. bind
 * looks up six required views in order. It either builds the binding from all of them or throws a
 * NullPointerException that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the notification type filter: the title, the types' radio buttons in a scrolling
 * list, the save button, and the close button and background that close the filter.
 */
public final class NotificationFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * closeButton and dismissButton are typed only as View, so bind checks that a view with the id
   * is present but not what class it is.
   */
  @NonNull
  public final View closeButton;

  @NonNull
  public final View dismissButton;

  @NonNull
  public final ScrollView list;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView title;

  /**
   * bind passes arguments positionally, and closeButton and dismissButton share the View type, so
   * swapping those two in the call would still compile.
   */
  private NotificationFilterBinding(@NonNull FrameLayout rootView, @NonNull View closeButton,
      @NonNull View dismissButton, @NonNull ScrollView list, @NonNull RadioGroup radioGroup,
      @NonNull Button saveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.dismissButton = dismissButton;
    this.list = list;
    this.radioGroup = radioGroup;
    this.saveButton = saveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so parent only lends layout params. When attachToParent is true, a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.controller_notification_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationFilterBinding bind(@NonNull View rootView) {
    int id;
    // Each step records id before its lookup. A null result breaks out with id naming that view,
    // and later views are not checked.
    missingId: {
      id = R.id.closeButton;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      View dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.list;
      ScrollView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a FrameLayout still fails
      // this cast with ClassCastException.
      return new NotificationFilterBinding((FrameLayout) rootView, closeButton, dismissButton, list,
          radioGroup, saveButton, title);
    }
    // The message ends with the id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
