/*
 * Gives typed, non-null access to the fourteen views of the item_registered_event layout,
 * including a nested RecyclerView, a Guideline and an AddressTextView. The ConstraintLayout root
 * is reachable both through getRoot and through content. inflate builds the layout and passes the
 * root to bind, and bind can also be called on a root inflated elsewhere. bind searches thirteen
 * children in a fixed order, takes the root itself as content, and either returns an instance with
 * all of them or throws. Fields therefore need no null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.AddressTextView;
import com.jalberix.wialon_local_1504.R;

public final class RegisteredEventItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final View aboveDivider;

  @NonNull
  public final View belowDivider;

  @NonNull
  public final RecyclerView childRecycler;

  @NonNull
  public final TextView defaultTextView;

  @NonNull
  public final ImageView eventChevron;

  /**
   * Holds the root view itself, the same object getRoot returns, not a separate child.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView eventTimeTextView;

  @NonNull
  public final FrameLayout frame;

  /**
   * Bound from the id guideline4, so the layout id to look for is guideline4 even though the field
   * name drops the number.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final FrameLayout registeredEventFrameChevron;

  @NonNull
  public final ImageView registeredEventIconImageView;

  @NonNull
  public final TextView textTextView;

  @NonNull
  public final AddressTextView triggeredEventAddressTextView;

  private RegisteredEventItemBinding(@NonNull ConstraintLayout rootView, @NonNull View aboveDivider,
      @NonNull View belowDivider, @NonNull RecyclerView childRecycler,
      @NonNull TextView defaultTextView, @NonNull ImageView eventChevron,
      @NonNull ConstraintLayout content, @NonNull TextView eventTimeTextView,
      @NonNull FrameLayout frame, @NonNull Guideline guideline, @NonNull View horizontalDivider,
      @NonNull FrameLayout registeredEventFrameChevron,
      @NonNull ImageView registeredEventIconImageView, @NonNull TextView textTextView,
      @NonNull AddressTextView triggeredEventAddressTextView) {
    this.rootView = rootView;
    this.aboveDivider = aboveDivider;
    this.belowDivider = belowDivider;
    this.childRecycler = childRecycler;
    this.defaultTextView = defaultTextView;
    this.eventChevron = eventChevron;
    this.content = content;
    this.eventTimeTextView = eventTimeTextView;
    this.frame = frame;
    this.guideline = guideline;
    this.horizontalDivider = horizontalDivider;
    this.registeredEventFrameChevron = registeredEventFrameChevron;
    this.registeredEventIconImageView = registeredEventIconImageView;
    this.textTextView = textTextView;
    this.triggeredEventAddressTextView = triggeredEventAddressTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisteredEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching, when requested, is done
    // by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_registered_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisteredEventItemBinding bind(@NonNull View rootView) {
    int id;
    // Steps run in declaration order and each records its id before searching. The first null
    // lookup breaks to the error path with that id, so later children are not checked.
    missingId: {
      id = R.id.above_divider;
      View aboveDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboveDivider == null) {
        break missingId;
      }

      id = R.id.below_divider;
      View belowDivider = ViewBindings.findChildViewById(rootView, id);
      if (belowDivider == null) {
        break missingId;
      }

      id = R.id.childRecycler;
      RecyclerView childRecycler = ViewBindings.findChildViewById(rootView, id);
      if (childRecycler == null) {
        break missingId;
      }

      id = R.id.defaultTextView;
      TextView defaultTextView = ViewBindings.findChildViewById(rootView, id);
      if (defaultTextView == null) {
        break missingId;
      }

      id = R.id.eventChevron;
      ImageView eventChevron = ViewBindings.findChildViewById(rootView, id);
      if (eventChevron == null) {
        break missingId;
      }

      // The child search only looks below the root, so content is obtained by casting the root. A
      // root of another type throws ClassCastException, but only once the five earlier children
      // were found.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.eventTimeTextView;
      TextView eventTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (eventTimeTextView == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // Unlike the field, this id name carries a number, so an error about this child names
      // guideline4, not guideline.
      id = R.id.guideline4;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.horizontal_divider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.registeredEventFrameChevron;
      FrameLayout registeredEventFrameChevron = ViewBindings.findChildViewById(rootView, id);
      if (registeredEventFrameChevron == null) {
        break missingId;
      }

      id = R.id.registeredEventIconImageView;
      ImageView registeredEventIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (registeredEventIconImageView == null) {
        break missingId;
      }

      id = R.id.textTextView;
      TextView textTextView = ViewBindings.findChildViewById(rootView, id);
      if (textTextView == null) {
        break missingId;
      }

      id = R.id.triggeredEventAddressTextView;
      // A child with this id that is not an AddressTextView fails with ClassCastException at this
      // assignment rather than giving null.
      AddressTextView triggeredEventAddressTextView = ViewBindings.findChildViewById(rootView, id);
      if (triggeredEventAddressTextView == null) {
        break missingId;
      }

      // The root goes in twice, as the private root and as content.
      return new RegisteredEventItemBinding((ConstraintLayout) rootView, aboveDivider,
          belowDivider, childRecycler, defaultTextView, eventChevron, content, eventTimeTextView,
          frame, guideline, horizontalDivider, registeredEventFrameChevron,
          registeredEventIconImageView, textTextView, triggeredEventAddressTextView);
    }
    // For example, if childRecycler and frame were both absent, childRecycler is checked first, so
    // getResourceName yields its full name and the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
