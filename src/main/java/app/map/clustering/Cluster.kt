/*
 * Holds one map cluster: its position, member items and an untyped attachment slot.
 */
package app.map.clustering

data class Cluster<T : ClusterItem>(
    val latitude: Double,
    val longitude: Double,
    val items: List<T>,
    var data: Any? = null
)
