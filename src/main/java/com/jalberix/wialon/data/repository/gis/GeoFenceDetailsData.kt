/*
 * Mutable geofence detail record keyed by resource and geofence ids; equality and hashing use only
 * those two ids, so records with different names or points still compare equal.
 */
package com.jalberix.wialon.data.repository.gis

class GeoFenceDetailsData(
    val resourceId: Long,
    val geoFenceId: Long,
    var name: String? = null,
    var color: Int?,
    var area: Double?,
    var minVisibleZoom: Int?,
    var maxVisibleZoom: Int?,
    var perimeter: Double?
) {

    /**
     * Ids-only constructor: the remaining fields start as null, an empty description or an empty
     * point list.
     */
    constructor(resourceId: Long, geoFenceId: Long) : this(resourceId, geoFenceId, null, null, null, null, null, null)

    var description: String = ""
    var type: Int? = null
    var icon: String? = null
    var flags: Int? = null
    var wParam: Long? = null
    var points: List<GeoFencePointData> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other || GeoFenceDetailsData::class.java != other.javaClass) return false
        val that = other as GeoFenceDetailsData
        return resourceId == that.resourceId && geoFenceId == that.geoFenceId
    }

    override fun hashCode(): Int {
        // Folds each Long's high and low halves as Long.hashCode does, then combines them with 31;
        // ids 1 and 2 give 31*1+2 = 33.
        var result = (resourceId xor resourceId.ushr(32)).toInt()
        result = 31 * result + (geoFenceId xor geoFenceId.ushr(32)).toInt()
        return result
    }
}
