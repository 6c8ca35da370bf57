/*
 * Holds typed references to the views of the controller_command layout so callers can reach them
 * without their own lookups. inflate builds the view tree from that layout, attaches it if asked,
 * and hands it to bind. bind resolves each required child by id, casts the root, and passes
 * everything to the private constructor, so an instance exists only when all fields are non-null.
 * A missing child ends bind with a NullPointerException naming that id rather than a partly filled
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class CommandBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot; bind sets it to the same object as
     * coordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * The root again under a public name; bind takes it by casting rootView because the child
     * lookup searches below the root and does not match the root itself.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ConstraintLayout mainContainer;

    @NonNull
    public final TextView noParams;

    @NonNull
    public final FrameLayout progressBar;

    /**
     * Filled from the id scrollView2, not scrollView, so renaming either the field or that layout
     * id breaks the match in bind.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which has checked every argument for null first.
     */
    private CommandBinding(@NonNull CoordinatorLayout rootView,
        @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout container,
        @NonNull ConstraintLayout mainContainer, @NonNull TextView noParams,
        @NonNull FrameLayout progressBar, @NonNull ScrollView scrollView,
        @NonNull Button submitButton, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.container = container;
        this.mainContainer = mainContainer;
        this.noParams = noParams;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.submitButton = submitButton;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attach set to false so the inflater still derives layout params from parent,
     * then adds the view itself only when attachToParent is true; in that case parent must be
     * non-null because addView is called on it.
     */
    @NonNull
    public static CommandBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.controller_command, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommandBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of another type fails with
            // ClassCastException before any missing child is reported.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
            // id is set before each lookup so that, after a break, it still names the view that
            // was not found; for example, if container is found but mainContainer is null, the
            // message names R.id.mainContainer.
            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.mainContainer;
            ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
            if (mainContainer == null) {
                break missingId;
            }

            id = R.id.noParams;
            TextView noParams = ViewBindings.findChildViewById(rootView, id);
            if (noParams == null) {
                break missingId;
            }

            id = R.id.progressBar;
            FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.scrollView2;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.submitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new CommandBinding((CoordinatorLayout) rootView, coordinatorLayout, container,
                mainContainer, noParams, progressBar, scrollView, submitButton, toolbar);
        }
        // Turns the numeric id into its full resource name so the message says which child was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
