/*
 * Binds the controller_video_files_preview layout, a CoordinatorLayout screen with fifteen
 * children found by id and the root reused as coordinatorLayout. The children are playback icons,
 * a timeline, footer layouts, a map container, a toolbar, a camera button and a list. inflate
 * builds the tree and passes it to bind, which resolves the ids in a fixed order and calls the
 * private constructor only when none is null. The first absent id stops bind with a
 * NullPointerException naming it, so later ids are not checked in that call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalberix.wialon.presentation.video.pelveto.playback.TimelineView;
import com.jalberix.wialon_local_1504.R;

public final class VideoFilesPreviewBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Found under the id cameraSettingsConstraint, so the field name does not follow the layout
     * id.
     */
    @NonNull
    public final ConstraintLayout cameraSettingsLayout;

    /**
     * closeIcon, cutIcon, mapIcon, pauseIcon, playIcon and saveIcon all share the
     * AppCompatImageView type; only their ids keep them apart, so bind must pair each id with its
     * own field.
     */
    @NonNull
    public final AppCompatImageView closeIcon;

    @NonNull
    public final AppCompatImageView cutIcon;

    /**
     * A FrameLayout, not a ProgressBar, looked up under filePreviewProgressBar; code that changes
     * its visibility works on the whole frame.
     */
    @NonNull
    public final FrameLayout filePreviewProgressBar;

    /**
     * footer and footerDisabler are separate ConstraintLayouts with their own ids; both must exist
     * for bind to succeed.
     */
    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final ConstraintLayout footerDisabler;

    @NonNull
    public final FrameLayout mapContainer;

    @NonNull
    public final AppCompatImageView mapIcon;

    @NonNull
    public final AppCompatImageView pauseIcon;

    @NonNull
    public final AppCompatImageView playIcon;

    @NonNull
    public final AppCompatImageView saveIcon;

    /**
     * Custom timeline view; bind requires it like any other child, so a layout without the
     * timelineView id cannot be bound.
     */
    @NonNull
    public final TimelineView timelineView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Typed as ImageView, not AppCompatImageView, so the layout may use any ImageView subclass
     * under this id.
     */
    @NonNull
    public final ImageView videoCamButton;

    /**
     * Same object as rootView; bind takes it by cast between the videoCamButton and
     * videoFilesRecycler lookups.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final RecyclerView videoFilesRecycler;

    /**
     * Parameter order must match the argument order in bind exactly; many parameters share a type,
     * so a swap would still compile and bind views to the wrong fields.
     */
    private VideoFilesPreviewBinding(@NonNull CoordinatorLayout rootView,
        @NonNull ConstraintLayout cameraSettingsLayout, @NonNull AppCompatImageView closeIcon,
        @NonNull AppCompatImageView cutIcon, @NonNull FrameLayout filePreviewProgressBar,
        @NonNull ConstraintLayout footer, @NonNull ConstraintLayout footerDisabler,
        @NonNull FrameLayout mapContainer, @NonNull AppCompatImageView mapIcon,
        @NonNull AppCompatImageView pauseIcon, @NonNull AppCompatImageView playIcon,
        @NonNull AppCompatImageView saveIcon, @NonNull TimelineView timelineView,
        @NonNull Toolbar toolbar, @NonNull ImageView videoCamButton,
        @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView videoFilesRecycler) {
        this.rootView = rootView;
        this.cameraSettingsLayout = cameraSettingsLayout;
        this.closeIcon = closeIcon;
        this.cutIcon = cutIcon;
        this.filePreviewProgressBar = filePreviewProgressBar;
        this.footer = footer;
        this.footerDisabler = footerDisabler;
        this.mapContainer = mapContainer;
        this.mapIcon = mapIcon;
        this.pauseIcon = pauseIcon;
        this.playIcon = playIcon;
        this.saveIcon = saveIcon;
        this.timelineView = timelineView;
        this.toolbar = toolbar;
        this.videoCamButton = videoCamButton;
        this.coordinatorLayout = coordinatorLayout;
        this.videoFilesRecycler = videoFilesRecycler;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoFilesPreviewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the inflater uses parent only for layout params; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.controller_video_files_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoFilesPreviewBinding bind(@NonNull View rootView) {
        // Stops at the first required child that is missing and reports its id.
        int id;
        missingId: {
            // Lookups follow declaration order; for example, if both footer and toolbar are
            // missing, footer is reached first and its name is the one reported.
            id = R.id.cameraSettingsConstraint;
            ConstraintLayout cameraSettingsLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraSettingsLayout == null) {
                break missingId;
            }

            id = R.id.closeIcon;
            AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.cutIcon;
            AppCompatImageView cutIcon = ViewBindings.findChildViewById(rootView, id);
            if (cutIcon == null) {
                break missingId;
            }

            id = R.id.filePreviewProgressBar;
            FrameLayout filePreviewProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (filePreviewProgressBar == null) {
                break missingId;
            }

            id = R.id.footer;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.footerDisabler;
            ConstraintLayout footerDisabler = ViewBindings.findChildViewById(rootView, id);
            if (footerDisabler == null) {
                break missingId;
            }

            id = R.id.mapContainer;
            FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
            if (mapContainer == null) {
                break missingId;
            }

            id = R.id.mapIcon;
            AppCompatImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
            if (mapIcon == null) {
                break missingId;
            }

            id = R.id.pauseIcon;
            AppCompatImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
            if (pauseIcon == null) {
                break missingId;
            }

            id = R.id.playIcon;
            AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = R.id.saveIcon;
            AppCompatImageView saveIcon = ViewBindings.findChildViewById(rootView, id);
            if (saveIcon == null) {
                break missingId;
            }

            id = R.id.timelineView;
            TimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
            if (timelineView == null) {
                break missingId;
            }

            // The toolbar id is also bound by CommandBinding, CommandsBinding and CustomBinding;
            // each binding searches only its own root, so the shared id causes no clash.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.videoCamButton;
            ImageView videoCamButton = ViewBindings.findChildViewById(rootView, id);
            if (videoCamButton == null) {
                break missingId;
            }

            // A root that is not a CoordinatorLayout fails here with ClassCastException after
            // fourteen children were found, and a missing videoFilesRecycler is then never
            // reported.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            // Last lookup; if only videoFilesRecycler is missing, every earlier check passes and
            // the message names R.id.videoFilesRecycler.
            id = R.id.videoFilesRecycler;
            RecyclerView videoFilesRecycler = ViewBindings.findChildViewById(rootView, id);
            if (videoFilesRecycler == null) {
                break missingId;
            }

            // Casts rootView again for the private root field; the same cast already succeeded for
            // coordinatorLayout, so this one cannot fail.
            return new VideoFilesPreviewBinding((CoordinatorLayout) rootView, cameraSettingsLayout,
                closeIcon, cutIcon, filePreviewProgressBar, footer, footerDisabler, mapContainer,
                mapIcon, pauseIcon, playIcon, saveIcon, timelineView, toolbar, videoCamButton,
                coordinatorLayout, videoFilesRecycler);
        }
        // id still holds the value assigned just before the failed lookup, which is what makes the
        // message specific.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
