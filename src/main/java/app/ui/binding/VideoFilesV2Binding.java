/*
 * Binds the controller_video_files_v2 layout, a ConstraintLayout root with a divider, an
 * empty-state text, a FrameLayout under the progressBar id, a period button, a tag button and a
 * list. bind casts the root first, then resolves the six children in order and builds the binding.
 * A missing child ends it with a NullPointerException naming that id. The root is exposed twice,
 * through getRoot and as constraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalberix.wialon_local_1504.R;

public final class VideoFilesV2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, taken by cast because the child lookup does not match the root
     * itself.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView noVideoFiles;

    /**
     * A FrameLayout under the shared progressBar id, unlike the ProgressBar bound under that id in
     * the notification bindings.
     */
    @NonNull
    public final FrameLayout progressBar;

    /**
     * A plain ImageButton, whereas selectTag is a MaterialButton; bind checks selectPeriod first,
     * so if both are missing only selectPeriod is named.
     */
    @NonNull
    public final ImageButton selectPeriod;

    @NonNull
    public final MaterialButton selectTag;

    @NonNull
    public final RecyclerView videoFiles;

    private VideoFilesV2Binding(@NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout constraintLayout, @NonNull View divider,
        @NonNull TextView noVideoFiles, @NonNull FrameLayout progressBar,
        @NonNull ImageButton selectPeriod, @NonNull MaterialButton selectTag,
        @NonNull RecyclerView videoFiles) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.divider = divider;
        this.noVideoFiles = noVideoFiles;
        this.progressBar = progressBar;
        this.selectPeriod = selectPeriod;
        this.selectTag = selectTag;
        this.videoFiles = videoFiles;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoFilesV2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is attached only when attachToParent is true, and parent must then be non-null
        // because addView is called on it directly.
        View root = inflater.inflate(R.layout.controller_video_files_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoFilesV2Binding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            // The cast comes before every lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any missing child could be reported; the throw below is
            // not reached from this point.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.noVideoFiles;
            TextView noVideoFiles = ViewBindings.findChildViewById(rootView, id);
            if (noVideoFiles == null) {
                break missingId;
            }

            id = R.id.progressBar;
            FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.selectPeriod;
            ImageButton selectPeriod = ViewBindings.findChildViewById(rootView, id);
            if (selectPeriod == null) {
                break missingId;
            }

            id = R.id.selectTag;
            MaterialButton selectTag = ViewBindings.findChildViewById(rootView, id);
            if (selectTag == null) {
                break missingId;
            }

            // Last check; if only videoFiles is missing, the five earlier lookups succeed and the
            // message names R.id.videoFiles.
            id = R.id.videoFiles;
            RecyclerView videoFiles = ViewBindings.findChildViewById(rootView, id);
            if (videoFiles == null) {
                break missingId;
            }

            // This second cast of rootView cannot fail because the same cast already succeeded at
            // the start of the block.
            return new VideoFilesV2Binding((ConstraintLayout) rootView, constraintLayout, divider,
                noVideoFiles, progressBar, selectPeriod, selectTag, videoFiles);
        }
        // The resource name replaces the bare integer id, so the message identifies the layout
        // child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
