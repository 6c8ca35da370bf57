package ui

/** The map settings flags a user starts with. */
fun defaultMapSettings(): Int = MapSettingBits.getDefault()

/** These flags with one flag set or cleared. */
fun Int.withFlag(flag: MapSettingFlag, enabled: Boolean): Int = MapSettingBits.set(this, flag, enabled)
