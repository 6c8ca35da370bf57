/*
 * Maps each report item kind to a fixed integer code in value.
 */
package com.jalberix.wialon.data.repository.reports

enum class ItemTypeData(val value: Int) {
    UNITS(0),
    GROUPS(1),
    GEOFENCES(2),
    GEOFENCES_GROUPS(3)
}
