/*
 * Binds the controller_notification_history layout, a RelativeLayout root with a filter button, an
 * empty-list hint, a list, a filtering FrameLayout and a ProgressBar. inflate delegates to bind,
 * which checks each id in turn. It either builds the binding or throws a NullPointerException
 * naming the first missing id, and the root is cast only in the return statement.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalberix.wialon.presentation.support.views.EmptyListHint;
import com.jalberix.wialon_local_1504.R;

public final class NotificationHistoryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found under the id filterNotificationHistoryByName, so the field name does not match the
     * layout id.
     */
    @NonNull
    public final MaterialButton filterButton;

    @NonNull
    public final EmptyListHint hint;

    @NonNull
    public final RecyclerView notificationHistory;

    /**
     * Found under notificationHistoryFilteringLayout; renaming that id in the layout also requires
     * changing bind.
     */
    @NonNull
    public final FrameLayout filteringLayout;

    /**
     * A real ProgressBar here, while CommandBinding, CommandsBinding and VideoFilesV2Binding bind
     * a FrameLayout under the same progressBar id.
     */
    @NonNull
    public final ProgressBar progressBar;

    private NotificationHistoryBinding(@NonNull RelativeLayout rootView,
        @NonNull MaterialButton filterButton, @NonNull EmptyListHint hint,
        @NonNull RecyclerView notificationHistory, @NonNull FrameLayout filteringLayout,
        @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.filterButton = filterButton;
        this.hint = hint;
        this.notificationHistory = notificationHistory;
        this.filteringLayout = filteringLayout;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationHistoryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so layout params still come from parent; the view is added only when
        // attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.controller_notification_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationHistoryBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.filterNotificationHistoryByName;
            MaterialButton filterButton = ViewBindings.findChildViewById(rootView, id);
            if (filterButton == null) {
                break missingId;
            }

            id = R.id.hint;
            EmptyListHint hint = ViewBindings.findChildViewById(rootView, id);
            if (hint == null) {
                break missingId;
            }

            id = R.id.notificationHistory;
            RecyclerView notificationHistory = ViewBindings.findChildViewById(rootView, id);
            if (notificationHistory == null) {
                break missingId;
            }

            id = R.id.notificationHistoryFilteringLayout;
            FrameLayout filteringLayout = ViewBindings.findChildViewById(rootView, id);
            if (filteringLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The RelativeLayout cast happens after every lookup succeeded, so a root of another
            // type surfaces as ClassCastException rather than as a missing id.
            return new NotificationHistoryBinding((RelativeLayout) rootView, filterButton, hint,
                notificationHistory, filteringLayout, progressBar);
        }
        // id here is the last one assigned before the break, so the message names the first child
        // that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
