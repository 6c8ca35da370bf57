/*
 * Immutable card layout: integer title, subtitle, indicator and bottom-row values plus a list of
 * named sensors.
 */
package com.jalberix.wialon.domain.entities

data class UnitCardConfigurationDomain(val title: Int,
                                       val subtitle: Int,
                                       val indicators: List<Int>,
                                       val sensors: List<Sensor>,
                                       val bottomRow: Int) {
    /**
     * Data-class equality compares both name and nullable type.
     */
    data class Sensor(val name: String, val type: String?)
}
