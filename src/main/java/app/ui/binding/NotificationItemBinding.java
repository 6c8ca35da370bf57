/*
 * Binds one item_notification_history row: a LinearLayout root with an icon, four text views and a
 * deletion checkbox. inflate inflates the row and passes it to bind. bind fetches each child by id
 * and returns a binding only when all six exist, and otherwise throws with the resource name of
 * the first id it could not find. The root is also published as itemLayout, so code that uses
 * itemLayout and code that uses getRoot refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class NotificationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconImageView itemIcon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView notificationMessage;

  @NonNull
  public final TextView notificationMessageTime;

  @NonNull
  public final TextView notificationTemplateName;

  /**
   * Same instance as the private root; bind assigns it by cast, not by lookup.
   */
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final CheckBox selectForDeletion;

  private NotificationItemBinding(@NonNull LinearLayout rootView,
      @NonNull IconImageView itemIcon, @NonNull TextView itemName,
      @NonNull TextView notificationMessage, @NonNull TextView notificationMessageTime,
      @NonNull TextView notificationTemplateName, @NonNull LinearLayout itemLayout,
      @NonNull CheckBox selectForDeletion) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    this.notificationMessage = notificationMessage;
    this.notificationMessageTime = notificationMessageTime;
    this.notificationTemplateName = notificationTemplateName;
    this.itemLayout = itemLayout;
    this.selectForDeletion = selectForDeletion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating against parent without attaching lets a non-null parent supply layout parameters.
   * Passing true adds the row at once and requires parent to be non-null.
   */
  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_notification_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block and is reported below.
    int id;
    missingId: {
      id = R.id.itemIcon;
      // A view found under this id but of another class throws ClassCastException on assignment,
      // before the null check.
      IconImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.notificationMessage;
      TextView notificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessage == null) {
        break missingId;
      }

      id = R.id.notificationMessageTime;
      TextView notificationMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessageTime == null) {
        break missingId;
      }

      id = R.id.notificationTemplateName;
      TextView notificationTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateName == null) {
        break missingId;
      }

      // The cast runs after five lookups, so a root that is not a LinearLayout throws
      // ClassCastException only once those children are present, and before selectForDeletion is
      // checked.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.selectForDeletion;
      CheckBox selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      return new NotificationItemBinding((LinearLayout) rootView, itemIcon, itemName,
          notificationMessage, notificationMessageTime, notificationTemplateName, itemLayout,
          selectForDeletion);
    }
    // getResourceName turns the int id into a readable name. For example, a row lacking only
    // notificationMessageTime fails with that id's name, and notificationTemplateName and
    // selectForDeletion are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
