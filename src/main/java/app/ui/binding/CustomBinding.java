/*
 * Binds the controller_custom layout, a WebView and a toolbar inside a CoordinatorLayout root.
 * inflate delegates to bind, which looks up the WebView, casts the root, then looks up the
 * toolbar. If either child is absent, bind throws a NullPointerException naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon_local_1504.R;

public final class CustomBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final WebView customWebView;

    /**
     * Same object as rootView; it is taken by cast because the child lookup does not return the
     * root itself.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final Toolbar toolbar;

    private CustomBinding(@NonNull CoordinatorLayout rootView, @NonNull WebView customWebView,
        @NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.customWebView = customWebView;
        this.coordinatorLayout = coordinatorLayout;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here; it must be non-null when attachToParent
        // is true because addView is then called on it.
        View root = inflater.inflate(R.layout.controller_custom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            id = R.id.customWebView;
            WebView customWebView = ViewBindings.findChildViewById(rootView, id);
            if (customWebView == null) {
                break missingId;
            }

            // Placed between the two lookups, so a missing customWebView is reported before a
            // wrong root type, while a missing toolbar is reported only after this cast succeeded.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new CustomBinding((CoordinatorLayout) rootView, customWebView, coordinatorLayout,
                toolbar);
        }
        // getResourceName gives the qualified name, which tells the reader which of the two ids
        // was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
