/*
 * Describes a unit card layout by integer codes, plus sensors named with an optional type.
 */
package com.jalberix.wialon.data.model

data class UnitCardConfigurationData(
        val title: Int,
        val subtitle: Int,
        val indicators: List<Int>,
        val sensors: List<Sensor>,
        val bottomRow: Int
) {
    data class Sensor(val name: String, val type: String?)
}
