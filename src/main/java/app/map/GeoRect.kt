package app.map

/**
 * A map region given by its south-west and north-east corners.
 */
data class GeoRect(val southWest: GeoPoint, val northEast: GeoPoint)
