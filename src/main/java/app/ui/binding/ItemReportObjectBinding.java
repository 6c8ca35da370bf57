/*
 * Binds the item_report_object layout, whose root is a CheckableConstraintLayout holding a check
 * image, a divider, a unit icon and a name text. inflate builds the tree and passes it to bind.
 * bind finds each child by id, reuses the root as checkableLayout, and builds the binding only
 * when all four children exist. getRoot returns the checkable root with its own type, so callers
 * can use it without a cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.support.views.CheckableConstraintLayout;
import com.jalberix.wialon.presentation.support.views.IconImageView;
import com.jalberix.wialon_local_1504.R;

public final class ItemReportObjectBinding implements ViewBinding {
    @NonNull
    private final CheckableConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView checkImageView;

    /**
     * Refers to the root again; bind gets it by casting rootView because the child lookup searches
     * only below the root.
     */
    @NonNull
    public final CheckableConstraintLayout checkableLayout;

    /**
     * Typed as plain View, so any view class may carry the divider id in the layout.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final IconImageView unitIconImageView;

    @NonNull
    public final TextView unitNameTextView;

    private ItemReportObjectBinding(@NonNull CheckableConstraintLayout rootView,
        @NonNull AppCompatImageView checkImageView,
        @NonNull CheckableConstraintLayout checkableLayout, @NonNull View divider,
        @NonNull IconImageView unitIconImageView, @NonNull TextView unitNameTextView) {
        this.rootView = rootView;
        this.checkImageView = checkImageView;
        this.checkableLayout = checkableLayout;
        this.divider = divider;
        this.unitIconImageView = unitIconImageView;
        this.unitNameTextView = unitNameTextView;
    }

    @Override
    @NonNull
    public CheckableConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent false, parent may be null and only the detached tree is bound; with
     * true, parent must be non-null.
     */
    @NonNull
    public static ItemReportObjectBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_report_object, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemReportObjectBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.checkImageView;
            AppCompatImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
            if (checkImageView == null) {
                break missingId;
            }

            // A root of another type fails here with ClassCastException, after checkImageView has
            // already been found.
            CheckableConstraintLayout checkableLayout = (CheckableConstraintLayout) rootView;

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.unitIconImageView;
            IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (unitIconImageView == null) {
                break missingId;
            }

            // Last lookup; reaching the return means all four children were non-null.
            id = R.id.unitNameTextView;
            TextView unitNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (unitNameTextView == null) {
                break missingId;
            }

            return new ItemReportObjectBinding((CheckableConstraintLayout) rootView,
                checkImageView, checkableLayout, divider, unitIconImageView, unitNameTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
