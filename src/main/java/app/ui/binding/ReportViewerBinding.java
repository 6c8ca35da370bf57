/*
 * Binds the report viewer screen, giving typed access to a PDF view, a progress bar, a share
 * button and a toolbar. inflate builds the layout, optionally adds it to a parent, and passes the
 * root to bind. bind finds the four children by id and throws on the first one missing. The
 * CoordinatorLayout root is also exposed as container, so getRoot() and container are one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalberix.wialon_local_1504.R;

public final class ReportViewerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton shareImageButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * container comes third among the parameters, after progressBar, not in field order. bind passes
   * the root in both the first slot and this one.
   */
  private ReportViewerBinding(@NonNull CoordinatorLayout rootView, @NonNull PDFView pdfView,
      @NonNull ProgressBar progressBar, @NonNull CoordinatorLayout container,
      @NonNull ImageButton shareImageButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.pdfView = pdfView;
    this.progressBar = progressBar;
    this.container = container;
    this.shareImageButton = shareImageButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent for layout params. A true attachToParent with a null parent
    // throws in addView.
    View root = inflater.inflate(R.layout.controller_report_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportViewerBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id kept for the error message.
    int id;
    // Lookup order is pdfView, progressBar, shareImageButton, toolbar. With both progressBar and
    // toolbar missing, progressBar is reported.
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // container is the root, cast rather than looked up; a non-CoordinatorLayout root throws
      // ClassCastException here.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.shareImageButton;
      ImageButton shareImageButton = ViewBindings.findChildViewById(rootView, id);
      if (shareImageButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ReportViewerBinding(container, pdfView, progressBar, container,
          shareImageButton, toolbar);
    }
    // The message appends the full resource name of the failing id, such as package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
