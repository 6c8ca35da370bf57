/*
 * Binds the visible cameras settings dialog: a FrameLayout root holding a clickable background
 * view and a dialog ConstraintLayout with a title, a scroll view of check boxes, a divider, and a
 * buttons section with OK and dismiss buttons. inflate builds the layout detached, attaches it
 * only on request and passes it to bind. bind resolves each child in a fixed order and throws for
 * the first absent id, naming it; otherwise the private constructor receives every view. The root
 * is exposed both through getRoot and as contentFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VisibleCamerasSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout buttonsSection;

  @NonNull
  public final LinearLayout checkBoxesLayout;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final ConstraintLayout dialogContainer;

  /**
   * Same object as the root, obtained by casting rather than by lookup.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final View divider;

  @NonNull
  public final ScrollView settingsScrollView;

  @NonNull
  public final TextView titleText;

  private VisibleCamerasSettingsBinding(@NonNull FrameLayout rootView, @NonNull Button dismissButton,
      @NonNull Button okButton, @NonNull LinearLayout buttonsSection,
      @NonNull LinearLayout checkBoxesLayout, @NonNull View clickableBackground,
      @NonNull ConstraintLayout dialogContainer, @NonNull FrameLayout contentFrame,
      @NonNull View divider, @NonNull ScrollView settingsScrollView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.okButton = okButton;
    this.buttonsSection = buttonsSection;
    this.checkBoxesLayout = checkBoxesLayout;
    this.clickableBackground = clickableBackground;
    this.dialogContainer = dialogContainer;
    this.contentFrame = contentFrame;
    this.divider = divider;
    this.settingsScrollView = settingsScrollView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisibleCamerasSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; addView then needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.controller_settings_visible_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisibleCamerasSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id before searching, so the message names the earliest missing view
    // in this order.
    missingId: {
      // Several ids differ from their field names: btn_dismiss, btn_ok, checkBoxesLinearLayout,
      // dialog_container and tv_title map to dismissButton, okButton, checkBoxesLayout,
      // dialogContainer and titleText, so renaming a field leaves its lookup id unchanged.
      id = R.id.btn_dismiss;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.buttonsSection;
      LinearLayout buttonsSection = ViewBindings.findChildViewById(rootView, id);
      if (buttonsSection == null) {
        break missingId;
      }

      id = R.id.checkBoxesLinearLayout;
      LinearLayout checkBoxesLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxesLayout == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      ConstraintLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // The root is never matched by findChildViewById, so contentFrame is rootView cast; a root
      // that is not a FrameLayout throws ClassCastException here.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.settingsScrollView;
      ScrollView settingsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (settingsScrollView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // dismissButton and okButton share the Button type, as do the two LinearLayout sections, so
      // reordering these arguments would compile yet bind the wrong views.
      return new VisibleCamerasSettingsBinding((FrameLayout) rootView, dismissButton, okButton,
          buttonsSection, checkBoxesLayout, clickableBackground, dialogContainer, contentFrame,
          divider, settingsScrollView, titleText);
    }
    // getResourceName turns the id held at the break into its qualified resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
