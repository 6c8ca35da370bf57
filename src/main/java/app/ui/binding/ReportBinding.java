/*
 * Gives typed access to the seventeen child views of controller_report under a FrameLayout root.
 * inflate creates the tree from that layout, adds it to parent only when asked, and passes the
 * root to bind. bind looks the views up one by one in field order and keeps the id of each attempt
 * so that a failure can be reported. The first null result stops the lookups and ends in a
 * NullPointerException naming that view. Only when all seventeen are found does bind build the
 * binding, whose final fields then stay fixed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

/**
 * Binding for the report settings screen: the template, object, interval and orientation rows,
 * the build button with its progress and no-data notice, and the frame that blocks input while
 * the template is being chosen.
 */
public final class ReportBinding implements ViewBinding {
  /**
   * Root of the inflated tree; getRoot returns it, and it is the same view that bind searched.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buildReportButton;

  /**
   * Typed only as View, so any view class may carry the disableFrame id.
   */
  @NonNull
  public final View disableFrame;

  @NonNull
  public final TextView fromDate;

  @NonNull
  public final TextView fromTime;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView itemTypeIcon;

  @NonNull
  public final TextView itemTypeTitle;

  /**
   * Declared as ImageButton, so the view under this id must be an ImageButton or a subclass, or
   * bind fails with ClassCastException.
   */
  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final TextView noData;

  @NonNull
  public final LinearLayout orientationLayout;

  @NonNull
  public final TextView orientationValue;

  @NonNull
  public final ProgressBar reportProgressBar;

  @NonNull
  public final LinearLayout templateLayout;

  @NonNull
  public final TextView templateName;

  @NonNull
  public final TextView toDate;

  @NonNull
  public final TextView toTime;

  /**
   * Parameters follow field order, and bind passes them positionally. Nine are TextViews and three
   * are LinearLayouts, so swapping two of the same type in bind's call would compile and wire the
   * wrong view to a field.
   */
  private ReportBinding(@NonNull FrameLayout rootView, @NonNull Button buildReportButton, @NonNull
      View disableFrame, @NonNull TextView fromDate, @NonNull TextView fromTime, @NonNull
      LinearLayout itemLayout, @NonNull TextView itemName, @NonNull ImageView itemTypeIcon, @NonNull
      TextView itemTypeTitle, @NonNull ImageButton moreButton, @NonNull TextView noData, @NonNull
      LinearLayout orientationLayout, @NonNull TextView orientationValue, @NonNull ProgressBar
      reportProgressBar, @NonNull LinearLayout templateLayout, @NonNull TextView templateName,
      @NonNull TextView toDate, @NonNull TextView toTime) {
    this.rootView = rootView;
    this.buildReportButton = buildReportButton;
    this.disableFrame = disableFrame;
    this.fromDate = fromDate;
    this.fromTime = fromTime;
    this.itemLayout = itemLayout;
    this.itemName = itemName;
    this.itemTypeIcon = itemTypeIcon;
    this.itemTypeTitle = itemTypeTitle;
    this.moreButton = moreButton;
    this.noData = noData;
    this.orientationLayout = orientationLayout;
    this.orientationValue = orientationValue;
    this.reportProgressBar = reportProgressBar;
    this.templateLayout = templateLayout;
    this.templateName = templateName;
    this.toDate = toDate;
    this.toTime = toTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so parent only lends layout params. addView below does the attaching and
    // throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.controller_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Lookups run in field order. The first missing view ends the block, and any later missing
    // view goes unreported until that one is present.
    missingId: {
      id = R.id.buildReportButton;
      // findChildViewById infers its return type from this variable, so a view of another class
      // under this id throws ClassCastException here instead of the missing-view error.
      Button buildReportButton = ViewBindings.findChildViewById(rootView, id);
      if (buildReportButton == null) {
        break missingId;
      }

      id = R.id.disableFrame;
      // Any view class satisfies this lookup, since only presence is checked.
      View disableFrame = ViewBindings.findChildViewById(rootView, id);
      if (disableFrame == null) {
        break missingId;
      }

      id = R.id.fromDate;
      TextView fromDate = ViewBindings.findChildViewById(rootView, id);
      if (fromDate == null) {
        break missingId;
      }

      id = R.id.fromTime;
      TextView fromTime = ViewBindings.findChildViewById(rootView, id);
      if (fromTime == null) {
        break missingId;
      }

      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemTypeIcon;
      ImageView itemTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemTypeIcon == null) {
        break missingId;
      }

      id = R.id.itemTypeTitle;
      TextView itemTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTypeTitle == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.noData;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.orientationLayout;
      LinearLayout orientationLayout = ViewBindings.findChildViewById(rootView, id);
      if (orientationLayout == null) {
        break missingId;
      }

      id = R.id.orientationValue;
      TextView orientationValue = ViewBindings.findChildViewById(rootView, id);
      if (orientationValue == null) {
        break missingId;
      }

      id = R.id.reportProgressBar;
      ProgressBar reportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reportProgressBar == null) {
        break missingId;
      }

      id = R.id.templateLayout;
      LinearLayout templateLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateLayout == null) {
        break missingId;
      }

      id = R.id.templateName;
      TextView templateName = ViewBindings.findChildViewById(rootView, id);
      if (templateName == null) {
        break missingId;
      }

      id = R.id.toDate;
      TextView toDate = ViewBindings.findChildViewById(rootView, id);
      if (toDate == null) {
        break missingId;
      }

      id = R.id.toTime;
      TextView toTime = ViewBindings.findChildViewById(rootView, id);
      if (toTime == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; a root that is not a FrameLayout fails
      // this cast with ClassCastException.
      return new ReportBinding((FrameLayout) rootView, buildReportButton, disableFrame, fromDate,
          fromTime, itemLayout, itemName, itemTypeIcon, itemTypeTitle, moreButton, noData,
          orientationLayout, orientationValue, reportProgressBar, templateLayout, templateName,
          toDate, toTime);
    }
    // Reached only through a break. getResourceName turns id into package:type/entry form, so a
    // missing fromDate is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
