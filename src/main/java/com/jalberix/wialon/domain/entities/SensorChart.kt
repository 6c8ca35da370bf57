/*
 * Groups a server time and a measure label with the chart points.
 */
package com.jalberix.wialon.domain.entities

data class SensorChart(
    val serverTime: ServerTime,
    val measure: String,
    val points: List<SensorChartPoint>
)
