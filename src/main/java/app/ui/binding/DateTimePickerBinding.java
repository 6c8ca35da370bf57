/*
 * Wraps the date and time picker dialog layout, exposing its calendar, time picker, title, three
 * buttons, button section, divider, container and clickable background. inflate creates the tree
 * from its layout, optionally adds it to a parent, and passes the root to bind. bind finds ten
 * children by id in a fixed order, casts the root FrameLayout, and builds the instance. The root
 * is stored both as rootView and as dialogFrame, so getRoot() and dialogFrame return the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class DateTimePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ConstraintLayout buttonsSection;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final CalendarView datePicker;

  @NonNull
  public final ConstraintLayout dialogContainer;

  @NonNull
  public final FrameLayout dialogFrame;

  @NonNull
  public final View divider;

  @NonNull
  public final Button switchButton;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so bind is the only caller. Three parameters are Buttons, and bind
   * must keep btnDismiss, btnOk and switchButton in their declared slots, because a swap would
   * still compile.
   */
  private DateTimePickerBinding(@NonNull FrameLayout rootView, @NonNull Button btnDismiss,
      @NonNull Button btnOk, @NonNull ConstraintLayout buttonsSection,
      @NonNull View clickableBackground, @NonNull CalendarView datePicker,
      @NonNull ConstraintLayout dialogContainer, @NonNull FrameLayout dialogFrame,
      @NonNull View divider, @NonNull Button switchButton, @NonNull TimePicker timePicker,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnOk = btnOk;
    this.buttonsSection = buttonsSection;
    this.clickableBackground = clickableBackground;
    this.datePicker = datePicker;
    this.dialogContainer = dialogContainer;
    this.dialogFrame = dialogFrame;
    this.divider = divider;
    this.switchButton = switchButton;
    this.timePicker = timePicker;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params. When attachToParent is true, the view
    // is added manually, and a null parent then throws in addView.
    View root = inflater.inflate(R.layout.controller_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateTimePickerBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // The first absent id in this sequence ends the search: if dialog_container and tv_title are
    // both missing, the error names dialog_container.
    missingId: {
      id = R.id.btn_dismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonsSection;
      ConstraintLayout buttonsSection = ViewBindings.findChildViewById(rootView, id);
      if (buttonsSection == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.datePicker;
      CalendarView datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      ConstraintLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // dialogFrame is the root itself, taken by cast rather than by lookup. A root that is not a
      // FrameLayout throws ClassCastException before the remaining lookups run.
      FrameLayout dialogFrame = (FrameLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.switchButton;
      Button switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The same root object is passed again as dialogFrame, so the two fields always refer to one
      // view.
      return new DateTimePickerBinding((FrameLayout) rootView, btnDismiss, btnOk, buttonsSection,
          clickableBackground, datePicker, dialogContainer, dialogFrame, divider, switchButton,
          timePicker, tvTitle);
    }
    // getResourceName turns the failing id into its full name, for example package:id/timePicker,
    // and the exception message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
