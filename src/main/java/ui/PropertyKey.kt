package ui

/**
 * Names of the user's custom properties that hold the map settings: the combined settings flags
 * (see MapSettingFlag) and the older separate "map properties" value.
 */
enum class PropertyKey(val key: String) {
    MAP_SETTINGS("m_ms"),
    MAP_PROPERTIES("m_mp")
}
