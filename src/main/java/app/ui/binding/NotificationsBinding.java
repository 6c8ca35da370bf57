/*
 * Wraps the controller_notifications layout: its CoordinatorLayout root plus nine descendant
 * views, exposed as final public fields. Both entry points share the same checks, because inflate
 * creates the tree detached, attaches it only when asked, and then delegates to bind. bind
 * resolves the nine ids one after another and aborts at the first null, turning that id into its
 * resource name for the exception message. Callers get either a fully populated binding or a
 * NullPointerException, never a binding with some fields unset.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon_local_1504.R;

/**
 * Instances come only from bind, which passes every field non-null, so callers can use any field
 * without a null check.
 */
public final class NotificationsBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final FrameLayout controllerContainer;

  public final ImageView createNotificationTemplate;

  public final ImageView deleteSelected;

  public final CheckBox selectAll;

  public final ImageView selectForDeletion;

  public final TextView selectedCount;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  /**
   * Private, so an instance can only be made after all nine lookups in bind have succeeded.
   */
  private NotificationsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout controllerContainer,
      @NonNull ImageView createNotificationTemplate, @NonNull ImageView deleteSelected,
      @NonNull CheckBox selectAll, @NonNull ImageView selectForDeletion,
      @NonNull TextView selectedCount, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.controllerContainer = controllerContainer;
    this.createNotificationTemplate = createNotificationTemplate;
    this.deleteSelected = deleteSelected;
    this.selectAll = selectAll;
    this.selectForDeletion = selectForDeletion;
    this.selectedCount = selectedCount;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated with attach false so the returned root is the layout's own root, which
    // bind then casts to CoordinatorLayout.
    View root = inflater.inflate(R.layout.controller_notifications, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: if both
      // tabLayout and toolbar are absent, only tabLayout is named, because the block exits there.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.controllerContainer;
      FrameLayout controllerContainer = ViewBindings.findChildViewById(rootView, id);
      if (controllerContainer == null) {
        break missingId;
      }

      id = R.id.createNotificationTemplate;
      ImageView createNotificationTemplate = ViewBindings.findChildViewById(rootView, id);
      if (createNotificationTemplate == null) {
        break missingId;
      }

      id = R.id.deleteSelected;
      ImageView deleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelected == null) {
        break missingId;
      }

      id = R.id.selectAll;
      // Each lookup's result is checked against the declared field type, so a view with this id
      // that is not a CheckBox fails with ClassCastException rather than the missing-view error.
      CheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.selectForDeletion;
      ImageView selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      id = R.id.selectedCount;
      TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed; a root that is not a CoordinatorLayout
      // throws ClassCastException here.
      return new NotificationsBinding((CoordinatorLayout) rootView, appBarLayout,
          controllerContainer, createNotificationTemplate, deleteSelected, selectAll,
          selectForDeletion, selectedCount, tabLayout, toolbar);
    }
    // Reached only through a break, so id is the first id whose lookup returned null, e.g.
    // R.id.appBarLayout if the app bar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
