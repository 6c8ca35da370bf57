/*
 * Describes one navigation menu entry by a numeric id that indexes fixed title and icon tables,
 * along with its position, visibility, and whether it may be hidden or is available. Titles come
 * from string resources, except for the slot holding -1, which takes its label from the first
 * element of the JSON array in AppConfig.value. The companion restores items from a Parcel in the
 * same five-int order that writeToParcel uses, and it also exposes helpers that read that JSON
 * config. isAccessible combines ViewState flags for each id.
 */
package app.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import app.prefs.ViewState
import ui.AppConfig
import com.google.gson.JsonParser
import com.jalberix.wialon_local_1504.R
import reorderable.ReorderableEntry

/**
 * Navigation menu item.
 */
class NavMenuItem(override val id: Int, var position: Int = -1, var visible: Boolean = true,
                  val canHide: Boolean = true, val available: Boolean = true) : Parcelable,
    ReorderableEntry {

    /**
     * TITLE_IDS and ICON_IDS are indexed by id, so id must lie between 0 and 9; id 7 hits the -1
     * slot and gets firstTitle instead of a resource string.
     */
    override fun getLabel(context: Context): String =
        if (TITLE_IDS[id] != -1) {
            context.getString(TITLE_IDS[id])
        } else {
            firstTitle
        }

    fun getIcon(context: Context): Drawable? {
        return context.getDrawable(ICON_IDS[id])
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(position)
        // Booleans are stored as 1 or 0 and are read back as true for any nonzero int.
        writeInt(if (visible) 1 else 0)
        writeInt(if (canHide) 1 else 0)
        writeInt(if (available) 1 else 0)
    }

    /**
     * Position and visibility take part in equality, so the same entry, once moved or hidden,
     * compares unequal to its earlier state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavMenuItem) return false

        if (id != other.id) return false
        if (position != other.position) return false
        if (visible != other.visible) return false
        if (canHide != other.canHide) return false
        return available == other.available
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + visible.hashCode()
        result = 31 * result + canHide.hashCode()
        result = 31 * result + available.hashCode()
        return result
    }

    override fun toString(): String {
        val menuId = when (id) {
            0 -> "MONITORING"
            1 -> "MAP"
            2 -> "REPORTS"
            3 -> "NOTIFICATIONS"
            4 -> "GEOFENCES"
            5 -> "DASHBOARD"
            6 -> "SETTINGS"
            7 -> "CUSTOM_MENU"
            8 -> "VIDEO"
            9 -> "TRACKS"
            -1 -> "-1"
            else -> "UNKNOWN"
        }
        return "ID: $menuId POSITION: $position isVisible: $visible isCanHide: $canHide isAvailable: $available"
    }

    /**
     * Returns true only for ids 2, 3, 4, 5, 7 and 8 when their conditions hold; every other id
     * gives false. For id 8, when neither map condition holds, the result is true whatever
     * isRouteSearchReady is.
     */
    fun isAccessible(): Boolean {
        return when (id) {
            // reports
            2 -> !ViewState.isFollowing
            // notifications
            3 -> !ViewState.canShowAll
            // geofences
            4 -> !ViewState.isCacheValid
            // dashboard
            5 -> !ViewState.isReadyAndDataComplete
            // custom menu
            7 -> AppConfig.value == null
            // video
            8 -> if(ViewState.isMapAndGpsReady || ViewState.isMapReadyWithTrackLayer) ViewState.isRouteSearchReady else true
            else -> false
        }
    }

    companion object CREATOR : Parcelable.Creator<NavMenuItem> {
        val firstTitle: String
        get() {
        // A parse failure, a config that is not an array, or a missing first element all end in
        // the catch or the null branch, so the getter returns an empty string instead of throwing.
        try {
            val jsonArray = JsonParser.parseString(AppConfig.value)?.asJsonArray
            val firstElement = jsonArray?.get(0)
            return if (firstElement != null) {
                firstElement.asString
            } else ""
        } catch (e: Exception) {
            return ""
        }
    }

        /**
         * Same lookup as firstTitle, but on the array's second element.
         */
        val secondTitle: String get(){
            try {
                val jsonArray = JsonParser.parseString(AppConfig.value)?.asJsonArray
                val firstElement = jsonArray?.get(1)
                return if (firstElement != null) {
                    firstElement.asString
                } else ""
            } catch (e: Exception) {
                return ""
            }
        }

        /**
         * Reads the is_external_link boolean from the object in the array's third slot; a missing
         * key makes the !! throw, and that, a non-object element, or a parse error all land in the
         * catch and give false.
         */
        fun isExternalLink(): Boolean{
            try {
                val jsonArray = JsonParser.parseString(AppConfig.value)?.asJsonArray
                val firstElement = jsonArray?.get(2)
                return firstElement?.asJsonObject?.get("is_external_link")!!.asBoolean
            } catch (e: Exception) {
                return false
            }
        }

        override fun createFromParcel(parcel: Parcel): NavMenuItem = parcel.run {
            NavMenuItem(
                readInt(),
                readInt(),
                readInt() != 0,
                readInt() != 0,
                readInt() != 0)
        }

        override fun newArray(size: Int): Array<NavMenuItem?> = arrayOfNulls(size)

        // -1 marks the custom menu, whose title comes from the JSON config
        private val TITLE_IDS = listOf(
            R.string.navigation_units,
            R.string.navigation_map,
            R.string.navigation_reports,
            R.string.notifications,
            R.string.geofences,
            R.string.dashboard_status,
            R.string.navigation_settings,
            -1,
            R.string.video,
            R.string.tracks)

        /**
         * Same order as TITLE_IDS; slot 7, the custom menu, uses the info selector.
         */
        private val ICON_IDS = listOf(
            R.drawable.monitoring_selector,
            R.drawable.map_selector,
            R.drawable.report_selector,
            R.drawable.notification_selector,
            R.drawable.geofences_selector,
            R.drawable.status_selector,
            R.drawable.settings_selector,
            R.drawable.info_selector,
            R.drawable.video_selector,
            R.drawable.track_selector)
    }
}
