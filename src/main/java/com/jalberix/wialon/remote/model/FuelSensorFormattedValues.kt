/*
 * Optional formatted texts for a fuel summary's initial and final values.
 */
package com.jalberix.wialon.remote.model

data class FuelSensorFormattedValues(
    val initialValue: String?,
    val finalValue: String?
)
