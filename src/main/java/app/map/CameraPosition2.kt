package app.map

/**
 * Where a map's camera looks, the same for every map engine, so a position read from one engine can
 * be applied to another when the map layer changes. Bearing is in degrees clockwise from north.
 */
class CameraPosition2(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var zoom: Float = 0f,
    var bearing: Float = 0f
)
