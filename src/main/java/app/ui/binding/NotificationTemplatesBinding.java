/*
 * Binds the controller_notification_templates layout, a RelativeLayout root holding two empty-list
 * hints, a list, a ProgressBar and a search bar. bind looks up the five children in declaration
 * order and constructs the binding once all are present. The first missing one ends the call with
 * a NullPointerException carrying its resource name. getRoot returns the RelativeLayout so callers
 * need no cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.EmptyListHint;
import com.jalberix.wialon.presentation.support.views.SearchBarView;
import com.jalberix.wialon_local_1504.R;

public final class NotificationTemplatesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * hint and searchHint share a type but have separate ids; bind resolves each on its own, so
     * swapping the ids in the layout would swap the fields without any error.
     */
    @NonNull
    public final EmptyListHint hint;

    @NonNull
    public final RecyclerView notificationTemplates;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SearchBarView searchBar;

    @NonNull
    public final EmptyListHint searchHint;

    private NotificationTemplatesBinding(@NonNull RelativeLayout rootView,
        @NonNull EmptyListHint hint, @NonNull RecyclerView notificationTemplates,
        @NonNull ProgressBar progressBar, @NonNull SearchBarView searchBar,
        @NonNull EmptyListHint searchHint) {
        this.rootView = rootView;
        this.hint = hint;
        this.notificationTemplates = notificationTemplates;
        this.progressBar = progressBar;
        this.searchBar = searchBar;
        this.searchHint = searchHint;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationTemplatesBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaches only when asked, and then parent must be non-null; with attachToParent false,
        // the caller gets the detached tree.
        View root = inflater.inflate(R.layout.controller_notification_templates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationTemplatesBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        // The labeled block lets any failed lookup jump to the shared throw below with id still
        // set to the failing view.
        missingId: {
            id = R.id.hint;
            EmptyListHint hint = ViewBindings.findChildViewById(rootView, id);
            if (hint == null) {
                break missingId;
            }

            id = R.id.notificationTemplates;
            RecyclerView notificationTemplates = ViewBindings.findChildViewById(rootView, id);
            if (notificationTemplates == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.searchBar;
            SearchBarView searchBar = ViewBindings.findChildViewById(rootView, id);
            if (searchBar == null) {
                break missingId;
            }

            // If only searchHint is absent, the four earlier lookups succeed and the message names
            // R.id.searchHint.
            id = R.id.searchHint;
            EmptyListHint searchHint = ViewBindings.findChildViewById(rootView, id);
            if (searchHint == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only at this point; a root of another type fails
            // here after all five lookups.
            return new NotificationTemplatesBinding((RelativeLayout) rootView, hint,
                notificationTemplates, progressBar, searchBar, searchHint);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
