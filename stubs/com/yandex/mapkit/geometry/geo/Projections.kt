// Stand-in for com.yandex.mapkit.geometry.geo.Projections (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.geometry.geo

class Projection internal constructor(val name: String)

object Projections {
    private val sphericalMercator = Projection("spherical_mercator")

    @JvmStatic
    fun getSphericalMercator(): Projection = sphericalMercator
}
