/*
 * Derives a unit's video capabilities from its user access level and its command names, and writes
 * them onto the AppUnit. The batch method looks up each unit's video data by id and passes it to
 * applyVideoAccess, which tests the access level against three combined masks.
 */
package app.access

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.video.VideoUnit

object VideoAccessPolicy {

    /**
     * All four bits must be present for hasVideoFiles: video view, basic properties, detailed
     * properties and connectivity settings.
     */
    val videoViewMask: Long =
        ResourceAccessFlag.VIEW_VIDEO.bit or UnitAccessFlag.VIEW_BASIC_PROPS.bit or
                UnitAccessFlag.VIEW_DETAILED_PROPS.bit or ResourceAccessFlag.VIEW_CONNECTIVITY_SETTINGS.bit

    /**
     * The view mask plus executing, viewing and editing commands; livestream and playback need
     * every one of these bits.
     */
    private val fullCommandMask: Long =
        videoViewMask or ResourceAccessFlag.EXECUTE_COMMANDS.bit or ResourceAccessFlag.VIEW_CMD.bit or
                ResourceAccessFlag.EDIT_CMD.bit

    private val videoManageMask: Long =
        ResourceAccessFlag.VIEW_VIDEO.bit or UnitAccessFlag.VIEW_BASIC_PROPS.bit or ResourceAccessFlag.MANAGE_VIDEO.bit

    fun applyVideoAccessToUnits(units: Set<AppUnit>, videoUnits: Map<Long, VideoUnit>) {
        // With an empty map no unit is updated, so earlier video fields stay unchanged.
        if (videoUnits.isNotEmpty()) {
            for (unit in units) {
                val videoCommands = videoUnits[unit.id]?.videoCommands ?: emptyList()
                val videoSettings = videoUnits[unit.id]?.videoSettings ?: emptyList()
                applyVideoAccess(
                    unit = unit,
                    videoCommands = videoCommands,
                    videoSettings = videoSettings,
                    isVideoUnit = videoUnits.keys.contains(unit.id)
                )
            }
        }
    }

    fun applyVideoAccess(
        unit: AppUnit,
        videoCommands: List<String>,
        videoSettings: List<Triple<Int, Int, String>>,
        isVideoUnit: Boolean
    ) {
        unit.videoCommands = videoCommands
        unit.videoSettings = videoSettings
        val hasVideoMessages = videoCommands.toSet().any { it.startsWith("_video_") }
        // A null access level counts as 0 and matches no mask; a mask passes only when all of its
        // bits are set.
        val hasVideoAccessToUnit = ((unit.userAccessLevel ?: 0L) and videoViewMask) == videoViewMask
        val hasFullVideoAccess = ((unit.userAccessLevel ?: 0L) and fullCommandMask) == fullCommandMask
        val hasFullVideoManagementAccess = ((unit.userAccessLevel ?: 0L) and videoManageMask) == videoManageMask
        unit.isVideoUnit = isVideoUnit
        // Playback, unlike livestream, needs both "_video_playback" and "_video_timeline" among
        // the commands.
        unit.hasVideoLivestreams = hasFullVideoAccess && hasVideoMessages && videoCommands.contains("_video_live")
        unit.hasVideoPlayback =
            hasFullVideoAccess && hasVideoMessages && videoCommands.contains("_video_playback") && videoCommands.contains(
                "_video_timeline"
            )
        unit.hasVideoFiles = hasVideoAccessToUnit
        unit.hasFullVideoManagementAccess = hasFullVideoManagementAccess
    }
}
