/*
 * Binds the item_section layout, an arrow image, a date text and a divider under a
 * ConstraintLayout root. bind resolves the three children in that order, then casts the root for
 * constraintLayout and constructs the binding. The first missing child stops it with a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class ItemSectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView arrowImageView;

    @NonNull
    public final TextView dateTextView;

    @NonNull
    public final View divider;

    /**
     * The root under a public name, the same object as rootView.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    private ItemSectionBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView arrowImageView, @NonNull TextView dateTextView, @NonNull View divider,
        @NonNull ConstraintLayout constraintLayout) {
        this.rootView = rootView;
        this.arrowImageView = arrowImageView;
        this.dateTextView = dateTextView;
        this.divider = divider;
        this.constraintLayout = constraintLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added to parent only on request; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSectionBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.arrowImageView;
            ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
            if (arrowImageView == null) {
                break missingId;
            }

            id = R.id.dateTextView;
            TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
            if (dateTextView == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The cast comes after all lookups, so missing children are reported before a root of
            // the wrong type; the return statement casts rootView the same way.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            return new ItemSectionBinding((ConstraintLayout) rootView, arrowImageView, dateTextView,
                divider, constraintLayout);
        }
        // Reached only through a break, so id holds whichever of arrowImageView, dateTextView or
        // divider was null first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
