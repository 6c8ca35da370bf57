package ui

/**
 * One map display option; each takes its own bit in the map settings bitfield.
 */
enum class MapSettingFlag(val bit: Int) {
    UNIT_ICON(1),
    UNIT_NAME(1 shl 1),
    DRIVER_NAME(1 shl 2),
    GROUP_UNITS(1 shl 3),
    GEO_FENCES(1 shl 4),
    TRAFFIC(1 shl 5),
    UNIT_TRACE(1 shl 6)
}
