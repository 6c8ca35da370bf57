package com.jalberix.wialon.domain.entities.reports

/**
 * Kind of item a report template runs on.
 */
enum class ItemType {
    UNITS,
    GROUPS,
    GEOFENCES,
    GEOFENCES_GROUPS
}
