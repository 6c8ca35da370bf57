package app.map

/**
 * Receives a click on the map's unit clustering: the item is a Cluster or a single UnitMarker.
 */
interface ClusterListener : ResultListener {
    fun onMarkerClicked(item: Any?)

    override fun onResult(any: Any?) = onMarkerClicked(any)
}
