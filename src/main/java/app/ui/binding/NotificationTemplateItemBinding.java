/*
 * Gives typed, non-null access to the six child views of the item_notification_template layout,
 * whose RelativeLayout root is returned by getRoot. inflate creates the layout and forwards it to
 * bind, and bind can also wrap an existing root. bind finds each child in declaration order and
 * either returns a complete instance or throws naming the first child it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class NotificationTemplateItemBinding implements ViewBinding {
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout control;

  @NonNull
  public final SwitchCompat enableNotification;

  @NonNull
  public final TextView notificationTemplateHint;

  @NonNull
  public final TextView notificationTemplateName;

  @NonNull
  public final IconImageView notificationTypeIcon;

  @NonNull
  public final CheckBox selectForDeletion;

  private NotificationTemplateItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout control, @NonNull SwitchCompat enableNotification,
      @NonNull TextView notificationTemplateHint, @NonNull TextView notificationTemplateName,
      @NonNull IconImageView notificationTypeIcon, @NonNull CheckBox selectForDeletion) {
    this.rootView = rootView;
    this.control = control;
    this.enableNotification = enableNotification;
    this.notificationTemplateHint = notificationTemplateHint;
    this.notificationTemplateName = notificationTemplateName;
    this.notificationTypeIcon = notificationTypeIcon;
    this.selectForDeletion = selectForDeletion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationTemplateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root gets layout params from parent but stays unattached.
    // With true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_notification_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationTemplateItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first and breaks out on null, so after the block id identifies the
    // missing child. If only selectForDeletion were absent, all five earlier lookups succeed and
    // the message names selectForDeletion.
    missingId: {
      id = R.id.control;
      LinearLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.enableNotification;
      // A child with this id that is not a SwitchCompat fails with ClassCastException at this
      // assignment rather than producing null.
      SwitchCompat enableNotification = ViewBindings.findChildViewById(rootView, id);
      if (enableNotification == null) {
        break missingId;
      }

      id = R.id.notificationTemplateHint;
      TextView notificationTemplateHint = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateHint == null) {
        break missingId;
      }

      id = R.id.notificationTemplateName;
      TextView notificationTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateName == null) {
        break missingId;
      }

      id = R.id.notificationTypeIcon;
      IconImageView notificationTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationTypeIcon == null) {
        break missingId;
      }

      id = R.id.selectForDeletion;
      CheckBox selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so a layout whose root is another type
      // throws ClassCastException even after all children were found.
      return new NotificationTemplateItemBinding((RelativeLayout) rootView, control,
          enableNotification, notificationTemplateHint, notificationTemplateName,
          notificationTypeIcon, selectForDeletion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
