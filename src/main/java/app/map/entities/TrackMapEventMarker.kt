package app.map.entities

import app.map.clustering.Cluster
import app.map.clustering.ClusterItem
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * An event of a unit's track on the map, the same for every map engine; each engine keeps its own
 * map object in a subclass. A marker made for a cluster of events carries an empty event.
 */
abstract class TrackMapEventMarker(
    val event: UnitEvent,
    var latitude: Double,
    var longitude: Double
) : ClusterItem {

    /** The event's start time, or 0 when it has none. */
    val id: Long
        get() = event.from?.timeMs ?: 0L

    var rotation = 0f

    /** The cluster this marker stands for while it is drawn on the map. */
    var userData: Any? = null

    fun setCluster(cluster: Cluster<*>) {
        userData = cluster
    }

    override fun getX(): Double = latitude

    override fun getY(): Double = longitude
}
