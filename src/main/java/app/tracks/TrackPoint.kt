/*
 * Holds one track point of a unit, with value equality over all seven fields. Two points match
 * only when their ids, time, position, address, parameters and sensors all match.
 */
package app.tracks

import com.jalberix.wialon.domain.entities.Position

class TrackPoint(
    val indexId: Long,
    val unitId: Long,
    val time: Long,
    /** All point geographical information*/
    val position: Position?,
     var address: String?,
    /**
     * Position parameters
     */
    val parameters: Map<String, String>?,
    /**
     * Sensors' info
     */
    val sensors: Map<Long, Pair<String, String>>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackPoint) return false

        if (indexId != other.indexId) return false
        if (unitId != other.unitId) return false
        if (time != other.time) return false
        if (position != other.position) return false
        if (address != other.address) return false
        if (parameters != other.parameters) return false
        if (sensors != other.sensors) return false

        return true
    }

    override fun hashCode(): Int {
        var result = indexId.hashCode()
        result = 31 * result + unitId.hashCode()
        result = 31 * result + time.hashCode()
        // Null fields add 0. With indexId=1, unitId=2, time=3 and the rest null, the result goes
        // 1, 33, 1026, then reaches 947532546 after four more multiplies by 31.
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (sensors?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TrackPoint(indexId=$indexId, unitId=$unitId, time=$time, position=$position, address=$address, parameters=$parameters, sensors=$sensors)"
    }
}
