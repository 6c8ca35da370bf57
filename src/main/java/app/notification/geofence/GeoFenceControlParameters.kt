package app.notification.geofence

/**
 * Parsed selections from geofence notification `control_params` / `conditions` after local extraction.
 */
data class GeoFenceControlParameters(
    /** Trigger when inside geofence (`OR` / type 0) vs outside (`AND` / type 1). */
    val triggerInsideGeoFences: Boolean,
    val selectedGeoFences: List<GeoFence2>
) {
    /**
     * Encoded in geozone_ids as resourceId_id, with a gr prefix for groups; name is null until
     * set.
     */
    data class GeoFence2(
        val resourceId: Long,
        val id: Long,
        val isGeoFenceGroup: Boolean,
        var name: String? = null
    )
}
