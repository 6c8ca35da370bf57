package ui

/**
 * Reads and changes single flags of the map settings bitfield.
 */
object MapSettingBits {

    /**
     * The settings before any are saved: only the unit trace is shown, as with the older separate
     * settings.
     */
    fun getDefault(): Int = MapSettingFlag.UNIT_TRACE.bit

    fun defaults(): Int = getDefault()

    fun get(flags: Int, flag: MapSettingFlag): Boolean = flags and flag.bit != 0

    fun set(flags: Int, flag: MapSettingFlag, value: Boolean): Int =
        if (value) flags or flag.bit else flags and flag.bit.inv()

    fun setFlag(flags: Int, flag: MapSettingFlag, enabled: Boolean): Int = set(flags, flag, enabled)
}
