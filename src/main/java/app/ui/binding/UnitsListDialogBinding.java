/*
 * Binds a units list dialog: a clickable background, a container with a title, a units list and a
 * bottom divider. inflate creates the layout, optionally adds it to a parent, and passes it to
 * bind. bind resolves five children by id, throws on the first missing one, and builds the
 * instance. The root FrameLayout is also exposed as dialogFrame, so getRoot() and dialogFrame are
 * the same object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class UnitsListDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final View clickableBackground;

  @NonNull
  public final LinearLayout dialogContainer;

  @NonNull
  public final FrameLayout dialogFrame;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RecyclerView unitsRecyclerView;

  /**
   * The constructor is private, so bind is the only caller. bottomDivider and clickableBackground
   * are both plain Views, so their argument order must be kept by hand.
   */
  private UnitsListDialogBinding(@NonNull FrameLayout rootView, @NonNull View bottomDivider,
      @NonNull View clickableBackground, @NonNull LinearLayout dialogContainer,
      @NonNull FrameLayout dialogFrame, @NonNull TextView titleTextView,
      @NonNull RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.clickableBackground = clickableBackground;
    this.dialogContainer = dialogContainer;
    this.dialogFrame = dialogFrame;
    this.titleTextView = titleTextView;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitsListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params. With attachToParent true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_units_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitsListDialogBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Order runs bottomDivider, clickableBackground, dialog_container, tv_title,
    // unitsRecyclerView. If the first two are both missing, bottomDivider is reported.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.clickableBackground;
      View clickableBackground = ViewBindings.findChildViewById(rootView, id);
      if (clickableBackground == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      LinearLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      // dialogFrame is the root itself, cast rather than searched for. A non-FrameLayout root
      // throws ClassCastException here.
      FrameLayout dialogFrame = (FrameLayout) rootView;

      // The titleTextView field is bound to the tv_title id, so the layout must keep that id name.
      id = R.id.tv_title;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      return new UnitsListDialogBinding((FrameLayout) rootView, bottomDivider, clickableBackground,
          dialogContainer, dialogFrame, titleTextView, unitsRecyclerView);
    }
    // The message ends with the failing id's full resource name, for example
    // package:id/unitsRecyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
