/*
 * Binds the sensor chart controller layout: a LinearLayout root holding a calendar RecyclerView
 * inside its own frame, a back image, a sensor name label, a LineChart, a progress frame, a
 * no-data message and a retry button with its message block. inflate creates the tree detached,
 * attaches it only when asked and delegates to bind. bind looks up every field as a child of the
 * root in a fixed order and throws for the first absent id, naming it; otherwise it builds the
 * binding through the private constructor. The root itself is reachable only through getRoot.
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
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalberix.wialon_local_1504.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SensorChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView calendar;

  @NonNull
  public final FrameLayout calendarContainer;

  @NonNull
  public final ImageView navigateBack;

  @NonNull
  public final TextView noDataMessage;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final LineChart milaRia;

  @NonNull
  public final TextView sensorName;

  @NonNull
  public final FloatingActionButton tryAgain;

  @NonNull
  public final LinearLayout tryAgainMessage;

  private SensorChartBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView calendar,
      @NonNull FrameLayout calendarContainer, @NonNull ImageView navigateBack,
      @NonNull TextView noDataMessage, @NonNull FrameLayout progressBar,
      @NonNull LineChart milaRia, @NonNull TextView sensorName,
      @NonNull FloatingActionButton tryAgain, @NonNull LinearLayout tryAgainMessage) {
    this.rootView = rootView;
    this.calendar = calendar;
    this.calendarContainer = calendarContainer;
    this.navigateBack = navigateBack;
    this.noDataMessage = noDataMessage;
    this.progressBar = progressBar;
    this.milaRia = milaRia;
    this.sensorName = sensorName;
    this.tryAgain = tryAgain;
    this.tryAgainMessage = tryAgainMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so parent only supplies layout params; addView then
    // attaches it, and that call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.controller_sensor_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorChartBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is stored before its lookup so a break leaves id pointing at the view that was not
    // found; unlike several sibling bindings, no field here is the root cast, so every one must
    // exist as a descendant.
    missingId: {
      id = R.id.calendar;
      RecyclerView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendarContainer;
      FrameLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.navigateBack;
      ImageView navigateBack = ViewBindings.findChildViewById(rootView, id);
      if (navigateBack == null) {
        break missingId;
      }

      id = R.id.noDataMessage;
      TextView noDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (noDataMessage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.milaRia;
      LineChart milaRia = ViewBindings.findChildViewById(rootView, id);
      if (milaRia == null) {
        break missingId;
      }

      id = R.id.sensorName;
      TextView sensorName = ViewBindings.findChildViewById(rootView, id);
      if (sensorName == null) {
        break missingId;
      }

      id = R.id.tryAgain;
      FloatingActionButton tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      id = R.id.tryAgainMessage;
      LinearLayout tryAgainMessage = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException at this cast
      // even though all child lookups passed.
      return new SensorChartBinding((LinearLayout) rootView, calendar, calendarContainer,
          navigateBack, noDataMessage, progressBar, milaRia, sensorName, tryAgain,
          tryAgainMessage);
    }
    // getResourceName turns the stored id into its package:type/name string, giving a readable
    // name for the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
