package app.map.entities

import app.map.clustering.Cluster
import app.map.clustering.ClusterItem
import app.model.UnitModel
import com.jalberix.wialon.data.model.Event

/**
 * A unit shown on the map, the same for every map engine; each engine keeps its own map objects in
 * a subclass. It is also a cluster item: x is the latitude and y the longitude.
 */
abstract class UnitMarker(
    val id: Long,
    var latitude: Double,
    var longitude: Double,
    val name: String,
    val iconUrl: String?
) : ClusterItem {

    var drivers: List<String>? = null
    /** Heading in degrees, or null when the unit has no position. */
    var course: Int? = null
    var rotateIcon = false
    var showDirection = false
    var isMoving = false
    var isIgnitionOn = false
    var speed: Int? = null
    var status: Int? = null
    var type: Int? = null
    var timestamp: Long? = null
    var zoom: Int? = null
    var group: List<String>? = null
    var isSelected = false
    var isHidden = false
    /** Units get an address under the map when centred on; plain points do not. */
    var isAddressable = false

    /** The cluster this marker stands for while it is drawn on the map. */
    var userData: Any? = null

    val isHighlighted: Boolean
        get() = isSelected

    val key: String?
        get() = iconUrl

    val tag: Long
        get() = id

    fun setCluster(cluster: Cluster<*>) {
        userData = cluster
    }

    override fun getX(): Double = latitude

    override fun getY(): Double = longitude

    /**
     * Copies what the map shows of a unit: its heading, movement, ignition, icon rotation and
     * drivers.
     */
    fun fillFrom(unit: UnitModel): UnitMarker {
        course = unit.position?.course
        rotateIcon = unit.isIconRotate == 1
        showDirection = unit.showDirection
        isMoving = unit.state?.state == Event.STATE_TRIP
        isIgnitionOn = unit.state?.ignition == true
        speed = unit.state?.currSpeed
        status = unit.state?.state
        type = unit.connectionStatus
        timestamp = unit.lastMessageTime
        zoom = unit.changeIconCounter
        drivers = unit.attachedDrivers?.map { it.name }
        group = drivers
        isAddressable = true
        return this
    }
}
