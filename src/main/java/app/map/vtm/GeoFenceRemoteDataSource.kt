package app.map.vtm

import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * An empty map layer that keeps a layer slot (base map, render layer) until the real layer is set.
 */
class GeoFenceRemoteDataSource(map: Map?) : Layer(map)
