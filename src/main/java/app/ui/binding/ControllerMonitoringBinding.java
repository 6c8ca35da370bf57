/*
 * Holds direct references to the views of the controller_monitoring layout: eleven found by id,
 * plus the root. inflate builds the tree and passes it to bind. bind looks up each required view
 * in a fixed order and casts the root for rootLayout and rootView. It then either returns a fully
 * populated instance or throws a NullPointerException naming the first view it could not find.
 * Because the constructor is private and only bind calls it, a returned binding holds no null
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;
import com.jalberix.wialon_local_1504.R;

public final class ControllerMonitoringBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelProcessing;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field and getRoot return
   * the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ConstraintLayout monitoringCard;

  @NonNull
  public final RelativeLayout processingBar;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final FrameLayout shadowOnMap;

  @NonNull
  public final FrameLayout slidingUpBody;

  @NonNull
  public final RelativeLayout slidingUpHeader;

  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final ConstraintLayout slidingUpPanel;

  /**
   * Parameters are positional and several share a type: five FrameLayouts and four
   * RelativeLayouts. A swapped pair of arguments in bind would still compile but wire the wrong
   * views, so the call in bind must keep exactly this order.
   */
  private ControllerMonitoringBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelProcessing, @NonNull FrameLayout contentContainer,
      @NonNull FrameLayout mapContainer, @NonNull RelativeLayout rootLayout,
      @NonNull ConstraintLayout monitoringCard, @NonNull RelativeLayout processingBar,
      @NonNull FrameLayout progressBar, @NonNull FrameLayout shadowOnMap,
      @NonNull FrameLayout slidingUpBody, @NonNull RelativeLayout slidingUpHeader,
      @NonNull SlidingUpLayout slidingUpLayout, @NonNull ConstraintLayout slidingUpPanel) {
    this.rootView = rootView;
    this.cancelProcessing = cancelProcessing;
    this.contentContainer = contentContainer;
    this.mapContainer = mapContainer;
    this.rootLayout = rootLayout;
    this.monitoringCard = monitoringCard;
    this.processingBar = processingBar;
    this.progressBar = progressBar;
    this.shadowOnMap = shadowOnMap;
    this.slidingUpBody = slidingUpBody;
    this.slidingUpHeader = slidingUpHeader;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpPanel = slidingUpPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControllerMonitoringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout parameters. Setting
    // attachToParent to true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.controller_monitoring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControllerMonitoringBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out and is reported by resource name.
    int id;
    // findChildViewById searches only rootView's descendants, so the root can never satisfy a
    // lookup. That is why rootLayout below is a cast rather than a search.
    missingId: {
      id = R.id.cancelProcessing;
      Button cancelProcessing = ViewBindings.findChildViewById(rootView, id);
      if (cancelProcessing == null) {
        break missingId;
      }

      // Example: if cancelProcessing exists but contentContainer does not, id holds
      // R.id.contentContainer when the break fires. The exception names that resource, and the
      // views after it are never checked.
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, before the remaining
      // lookups run. So a wrong root type can hide a later missing id.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.monitoringCard;
      ConstraintLayout monitoringCard = ViewBindings.findChildViewById(rootView, id);
      if (monitoringCard == null) {
        break missingId;
      }

      id = R.id.processingBar;
      RelativeLayout processingBar = ViewBindings.findChildViewById(rootView, id);
      if (processingBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shadowOnMap;
      FrameLayout shadowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (shadowOnMap == null) {
        break missingId;
      }

      id = R.id.slidingUpBody;
      FrameLayout slidingUpBody = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpBody == null) {
        break missingId;
      }

      id = R.id.slidingUpHeader;
      RelativeLayout slidingUpHeader = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpHeader == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpPanel;
      ConstraintLayout slidingUpPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanel == null) {
        break missingId;
      }

      return new ControllerMonitoringBinding((RelativeLayout) rootView, cancelProcessing,
          contentContainer, mapContainer, rootLayout, monitoringCard, processingBar, progressBar,
          shadowOnMap, slidingUpBody, slidingUpHeader, slidingUpLayout, slidingUpPanel);
    }
    // getResourceName turns the numeric id that was recorded last into a readable resource name
    // for the message. It throws Resources.NotFoundException if no resource has that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
