/*
 * Builds and shows the app's anchored popup menus for geofences, geofence groups, update intervals
 * and units. Each item's icon, title colour, enabled state and visibility come from caller flags
 * and from ViewState. Every show function follows one order: inflate a menu resource into a
 * PopupMenu anchored at the view's end, resolve colours, look up items by id and pass them to
 * styleEnabledMenuItem or styleHiddenMenuItem, then force icons on, attach the caller's listener
 * and show. The two style helpers share one recipe, an 8dp transparent spacer layered before a
 * tinted icon, and differ only in whether their flag disables or hides the item.
 */
package app.dialogs

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.res.ResourcesCompat
import app.list.dpToPx
import app.prefs.ViewState
import com.jalberix.wialon_local_1504.R

// PopupMenu hides item icons by default; enable them through its internal popup helper.
fun PopupMenu.forceShowIcons() {
    // Reflection reaches the private mPopup helper and its setForceShowIcon(boolean) method. If
    // either name is missing on the running platform, the exception is caught and printed, so the
    // menu still shows, only without forced icons.
    try {
        val field = PopupMenu::class.java.getDeclaredField("mPopup")
        field.isAccessible = true
        val menuPopupHelper = field.get(this)
        val setForceIcons =
            menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
        setForceIcons.invoke(menuPopupHelper, true)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Replaces the item's icon with a left-padded, tinted copy and its title with a coloured span.
 * When disabled is true, icon and text take disabledColor and isEnabled turns off clicks;
 * otherwise the icon takes primaryColor and the text takes titleColor.
 */
fun MenuItem?.styleEnabledMenuItem(
    icon: Drawable?,
    disabled: Boolean,
    primaryColor: Int,
    disabledColor: Int,
    titleColor: Int
) {
    // With a null item or a null icon nothing changes, not even isEnabled, so the item keeps its
    // inflated state.
    if (this == null || icon == null) return

    val spacerWidth = dpToPx(8f)

    // Colour 0 is fully transparent, so this layer draws nothing; its bounds are given the icon's
    // intrinsic height.
    val transparentSpacer = ColorDrawable(0).apply {
        setBounds(0, 0, spacerWidth, icon.intrinsicHeight)
    }
    val layered = LayerDrawable(arrayOf(transparentSpacer, icon)).apply {
        // Layer 1 is the icon, inset spacerWidth pixels from the left, so it is drawn shifted
        // right by the 8dp value converted by dpToPx while the empty layer covers the gap.
        setLayerInset(1, spacerWidth, 0, 0, 0)
    }

    isEnabled = !disabled
    // The span runs from 0 to the full length, so the whole title takes a single colour.
    val spannable = SpannableString(title)
    if (disabled) {
        // mutate() gives the layered drawable its own state, so the filter does not tint other
        // drawables loaded from the same resource. SRC_IN keeps each layer's alpha and replaces
        // its colour, which leaves the spacer invisible and turns the icon into a flat tint.
        layered.mutate().setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN)
        spannable.setSpan(ForegroundColorSpan(disabledColor), 0, spannable.length, 0)
    } else {
        layered.mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        spannable.setSpan(ForegroundColorSpan(titleColor), 0, spannable.length, 0)
    }
    this.icon = layered
    this.title = spannable
}

/**
 * Uses the same icon and title styling as styleEnabledMenuItem, but the flag drives isVisible
 * instead of isEnabled and the icon is always tinted primaryColor. This function never touches
 * isEnabled, so any earlier enabled state stays in place.
 */
fun MenuItem?.styleHiddenMenuItem(
    icon: Drawable?,
    hidden: Boolean,
    primaryColor: Int,
    titleColor: Int
) {
    // A null icon returns before isVisible is set, so the item keeps its inflated visibility.
    if (this == null || icon == null) return

    isVisible = !hidden
    val spannable = SpannableString(title)
    val spacerWidth = dpToPx(8f)

    val transparentSpacer = ColorDrawable(0).apply {
        setBounds(0, 0, spacerWidth, icon.intrinsicHeight)
    }
    val layered = LayerDrawable(arrayOf(transparentSpacer, icon)).apply {
        setLayerInset(1, spacerWidth, 0, 0, 0) // icon indented by 8dp
    }
    layered.mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)

    spannable.setSpan(ForegroundColorSpan(titleColor), 0, spannable.length, 0)
    this.icon = layered
    this.title = spannable
}

fun showGeofenceMenu(
    view: View,
    hasDescription: Boolean,
    visible: Boolean,
    isEditable: Boolean,
    canCreateNotification: Boolean,
    canCopy: Boolean,
    listener: PopupMenu.OnMenuItemClickListener,
) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    popupMenu.menuInflater.inflate(R.menu.geofences_crud_menu, popupMenu.menu)
    val textPrimary =
        ResourcesCompat.getColor(view.context.resources, R.color.text_default, null)
    val primaryColor =
        ResourcesCompat.getColor(view.context.resources, R.color.colorPrimary, null)
    val deletePrimaryColor =
        ResourcesCompat.getColor(view.context.resources, R.color.text_critical, null)
    val primaryColorDisable =
        ResourcesCompat.getColor(view.context.resources, R.color.text_disabled, null)

    val item = popupMenu.menu?.findItem(R.id.itemMakeVisibility)

    // The offered action is the opposite of the current state: a visible geofence gets the
    // make-invisible icon and title, a hidden one gets make-visible. Styling runs with disabled
    // set to false, so this item is always enabled.
    if (visible) {
        item.styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_geofence_invisible),
            false,
            primaryColor,
            primaryColorDisable,
            textPrimary
        )
        // The !! requires the inflated menu to contain itemMakeVisibility; if it is missing, this
        // throws a NullPointerException.
        item!!.title = view.context.getString(R.string.popup_make_geofence_invisible)
    } else {
        item.styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_geofence_visible),
            false,
            primaryColor,
            primaryColorDisable,
            textPrimary
        )
        item!!.title = view.context.getString(R.string.popup_make_geofence_visible)
    }

    val showDescription = popupMenu.menu?.findItem(R.id.itemShowDescription)

    // The title is chosen before styleHiddenMenuItem runs, so the colour span is built over the
    // chosen text. Both branches need itemShowDescription in the menu because of the !!.
    if (hasDescription) {
        showDescription!!.title = view.context.getString(R.string.popup_geofence_show_description)
    } else {
        showDescription!!.title = view.context.getString(R.string.popup_geofence_empty_description)
    }

    // The item is hidden only when the geofence is neither editable nor described. For example,
    // isEditable=false with hasDescription=false hides it, while isEditable=true with no
    // description shows it under the empty-description title.
    showDescription.styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_description),
        !isEditable && !hasDescription,
        primaryColor,
        textPrimary
    )

    popupMenu.menu?.findItem(R.id.itemEditGeofence).styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_edit),
        !isEditable,
        primaryColor,
        textPrimary
    )

    val copyItem = popupMenu.menu?.findItem(R.id.itemCopyGeofence)
    // The item is disabled unless both isEditable and canCopy hold. An editable geofence with
    // canCopy=false still shows the copy item, greyed out.
    copyItem.styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_copy),
        !(isEditable && canCopy),
        primaryColor,
        primaryColorDisable,
        textPrimary
    )

    val itemCreateNotification = popupMenu.menu?.findItem(R.id.itemCreateNotification)
    // The item is hidden when notifications can't be created or when ViewState.isLocked is set;
    // either condition alone is enough.
    itemCreateNotification.styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_geofence_notifications),
        !canCreateNotification || ViewState.isLocked,
        primaryColor,
        textPrimary
    )

    val itemDeleteGeofence = popupMenu.menu?.findItem(R.id.itemDelete)
    // Delete tints its icon with the critical colour, while its title keeps the default text
    // colour.
    itemDeleteGeofence.styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_geofence_delete),
        !isEditable,
        deletePrimaryColor,
        textPrimary
    )

    // show() runs last, after every item is styled and the listener is attached.
    popupMenu.forceShowIcons()
    popupMenu.setOnMenuItemClickListener(listener)
    popupMenu.show()
}

/**
 * This group variant has no copy item, and it offers the visibility toggle only to the owner.
 */
fun showGeofenceGroupMenu(
    view: View,
    hasDescription: Boolean,
    isOwner: Boolean,
    visible: Boolean,
    isEditable: Boolean,
    canCreateNotification: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    popupMenu.menuInflater.inflate(R.menu.geofences_group_crud_menu, popupMenu.menu)
    val primaryColor =
        ResourcesCompat.getColor(view.context.resources, R.color.colorPrimary, null)
    val deletePrimaryColor =
        ResourcesCompat.getColor(view.context.resources, R.color.text_critical, null)
    val textPrimary =
        ResourcesCompat.getColor(view.context.resources, R.color.text_default, null)

    val item = popupMenu.menu?.findItem(R.id.itemMakeVisibility)

    if (isOwner) {
        if (visible) {
            // textPrimary fills the disabledColor slot, which is never read here because disabled
            // is false.
            item.styleEnabledMenuItem(
                view.context.getDrawable(R.drawable.ic_geofence_invisible),
                false,
                primaryColor,
                textPrimary,
                textPrimary
            )
            item!!.title = view.context.getString(R.string.popup_make_geofence_invisible)
        } else {
            item.styleEnabledMenuItem(
                view.context.getDrawable(R.drawable.ic_geofence_visible),
                false,
                primaryColor,
                textPrimary,
                textPrimary
            )

            item!!.title = view.context.getString(R.string.popup_make_geofence_visible)
        }
    } else {
        // Non-owners lose the toggle entirely; the safe call makes this a no-op if the item is
        // absent.
        item?.isVisible = false
    }

    val showDescription = popupMenu.menu?.findItem(R.id.itemShowDescription)

    if (hasDescription) {
        showDescription!!.title = view.context.getString(R.string.popup_geofence_show_description)
    } else {
        showDescription!!.title = view.context.getString(R.string.popup_geofence_empty_description)
    }

    showDescription.styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_description),
        !isEditable && !hasDescription,
        primaryColor,
        textPrimary
    )

    popupMenu.menu?.findItem(R.id.itemEditGeofence).styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_edit),
        !isEditable,
        primaryColor,
        textPrimary
    )

    popupMenu.menu?.findItem(R.id.itemCreateNotification).styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_geofence_notifications),
        !canCreateNotification || ViewState.isLocked,
        primaryColor,
        textPrimary
    )

    val itemDeleteGeofence = popupMenu.menu?.findItem(R.id.itemDelete)
    itemDeleteGeofence.styleHiddenMenuItem(
        view.context.getDrawable(R.drawable.ic_geofence_delete),
        !isEditable,
        deletePrimaryColor,
        textPrimary
    )
    popupMenu.forceShowIcons()
    popupMenu.setOnMenuItemClickListener(listener)
    popupMenu.show()
}

/**
 * The interval chooser is inflated and shown as is, with no styling and no forced icons.
 */
fun showIntervalMenu(view: View, listener: PopupMenu.OnMenuItemClickListener) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    popupMenu.menuInflater.inflate(R.menu.interval, popupMenu.menu)
    popupMenu.setOnMenuItemClickListener(listener)
    popupMenu.show()
}

/**
 * For a unit group, the share, send-command and report items are greyed out by the flags rather
 * than hidden. The report item is also hidden while ViewState shows no selected route with visible
 * tracks.
 */
fun showUnitGroupMenu(
    view: View,
    canSendCommand: Boolean,
    canShareLocation: Boolean,
    canCreateReport: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    popupMenu.menuInflater.inflate(R.menu.unit_group_actions, popupMenu.menu)

    val primaryColor =
        ResourcesCompat.getColor(view.context.resources, R.color.colorPrimary, null)
    val primaryColorDisable =
        ResourcesCompat.getColor(view.context.resources, R.color.text_disabled, null)
    val titleColor =
        ResourcesCompat.getColor(view.context.resources, R.color.text_default, null)

    // Share needs both ViewState.isReportsReady and canShareLocation; failing either one disables
    // it.
    popupMenu.menu?.findItem(R.id.itemShareLocation).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_share_location),
        !ViewState.isReportsReady || !canShareLocation,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    popupMenu.menu?.findItem(R.id.itemSendCommand).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_send_command),
        !canSendCommand,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    popupMenu.menu?.findItem(R.id.itemMakeReport).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_make_report),
        !canCreateReport,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    // This second pass on itemMakeReport rebuilds its icon and title and hides it. The isEnabled
    // value from the first pass stays, because styleHiddenMenuItem does not change it.
    if (!ViewState.isRouteSelectedAndTracksVisible) {
        popupMenu.menu?.findItem(R.id.itemMakeReport).styleHiddenMenuItem(
            view.context.getDrawable(R.drawable.ic_make_report),
            !ViewState.isRouteSelectedAndTracksVisible,
            primaryColor,
            titleColor
        )
    }

    popupMenu.forceShowIcons()
    popupMenu.setOnMenuItemClickListener(listener)
    popupMenu.show()
}

/**
 * In this unit menu, each conditional item gets exactly one call. It is either hidden through
 * styleHiddenMenuItem with true or styled through styleEnabledMenuItem.
 */
fun showUnitInfoMenu(
    view: View,
    canSendCommand: Boolean,
    canCreateReport: Boolean,
    isUnitEnabled: Boolean,
    hasTrack: Boolean,
    hasVideo: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) {
    val popupMenu = PopupMenu(view.context, view, Gravity.END)
    popupMenu.menuInflater.inflate(R.menu.unit_info_menu, popupMenu.menu)

    val primaryColor = ResourcesCompat.getColor(view.context.resources, R.color.colorPrimary, null)
    val primaryColorDisable =
        ResourcesCompat.getColor(view.context.resources, R.color.text_disabled, null)
    val titleColor = ResourcesCompat.getColor(view.context.resources, R.color.text_default, null)

    // Edit is always shown and enabled.
    popupMenu.menu?.findItem(R.id.itemEditUnit).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_edit_unit),
        false,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    // Build track stays hidden until ViewState.isReadyAndDataComplete is set; after that it is
    // shown, and disabled when hasTrack is false.
    if (!ViewState.isReadyAndDataComplete) {
        popupMenu.menu?.findItem(R.id.itemBuildTrack).styleHiddenMenuItem(
            view.context.getDrawable(R.drawable.ic_popup_build_track),
            true,
            primaryColor,
            titleColor
        )
    } else {
        popupMenu.menu?.findItem(R.id.itemBuildTrack).styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_popup_build_track),
            !hasTrack,
            primaryColor,
            primaryColorDisable,
            titleColor
        )
    }

    // Video options appear only when tracking is available and the unit has video, and they are
    // never disabled when shown.
    if (!ViewState.isTrackingAvailable || !hasVideo) {
        popupMenu.menu?.findItem(R.id.itemVideoOptions).styleHiddenMenuItem(
            view.context.getDrawable(R.drawable.ic_popup_camera_settings),
            true,
            primaryColor,
            titleColor
        )
    } else {
        popupMenu.menu?.findItem(R.id.itemVideoOptions).styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_popup_camera_settings),
            false,
            primaryColor,
            primaryColorDisable,
            titleColor
        )
    }

    popupMenu.menu?.findItem(R.id.itemSendCommand).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_send_command),
        !canSendCommand,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    // The report item follows the same pattern as build track: it is gated on
    // ViewState.isRouteSelectedAndTracksVisible, then disabled by canCreateReport.
    if (!ViewState.isRouteSelectedAndTracksVisible) {
        popupMenu.menu?.findItem(R.id.itemMakeReport).styleHiddenMenuItem(
            view.context.getDrawable(R.drawable.ic_make_report),
            true,
            primaryColor,
            titleColor
        )
    } else {
        popupMenu.menu?.findItem(R.id.itemMakeReport).styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_make_report),
            !canCreateReport,
            primaryColor,
            primaryColorDisable,
            titleColor
        )
    }

    // Navigation apps, share location and copy coordinates are all greyed out when the unit is not
    // enabled; share location also needs ViewState.isReportsReady.
    popupMenu.menu?.findItem(R.id.itemNavigationApps).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_navigation_apps),
        !isUnitEnabled,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    popupMenu.menu?.findItem(R.id.itemShareLocation).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_share_location),
        !ViewState.isReportsReady || !isUnitEnabled,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    popupMenu.menu?.findItem(R.id.copyCoordinates).styleEnabledMenuItem(
        view.context.getDrawable(R.drawable.ic_popup_copy_coordinates),
        !isUnitEnabled,
        primaryColor,
        primaryColorDisable,
        titleColor
    )

    // Assign driver shows, always enabled, only when ViewState has both isTracking and
    // isTrackingEnabled set.
    if (ViewState.isTracking && ViewState.isTrackingEnabled) {
        popupMenu.menu?.findItem(R.id.itemAssignDriver).styleEnabledMenuItem(
            view.context.getDrawable(R.drawable.ic_assign_driver),
            false,
            primaryColor,
            primaryColorDisable,
            titleColor
        )
    } else {
        popupMenu.menu?.findItem(R.id.itemAssignDriver).styleHiddenMenuItem(
            view.context.getDrawable(R.drawable.ic_assign_driver),
            true,
            primaryColor,
            titleColor
        )
    }

    popupMenu.forceShowIcons()
    popupMenu.setOnMenuItemClickListener(listener)
    popupMenu.show()
}
