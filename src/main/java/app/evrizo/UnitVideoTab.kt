/*
 * Describes one tab of the unit video screen: its view id, its kind, its title and whether it is
 * shown.
 */
package app.evrizo

import androidx.annotation.IdRes

data class UnitVideoTab(
        @IdRes val viewId: Int,
        val type: VideoTabType,
        val title: String,
        val isVisible: Boolean,
) {
    /**
     * Replaces the data class toString. It prints all four fields, with isVisible printed under
     * the name visible.
     */
    override fun toString() = "UnitVideTab" +
            "(viewId=$viewId," +
            " type=$type," +
            " title=$title," +
            " visible=$isVisible)"

    /**
     * LIVE_STREAM is the tab the view model starts on.
     */
    enum class VideoTabType {
        LIVE_STREAM,
        PLAYBACK,
        FILES,
    }

}
