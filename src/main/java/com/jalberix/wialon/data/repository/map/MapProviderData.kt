/*
 * Immutable value for one map provider entry: names, key, geocoding and mobile flags, and app ids.
 */
package com.jalberix.wialon.data.repository.map

data class MapProviderData(
    val serviceName: String,
    val provider: String,
    val key: String,
    val isGeoCodingKey: Boolean,
    val isMobile: Boolean,
    val mobileAppIds: List<String>,
    val shownName: String
)
