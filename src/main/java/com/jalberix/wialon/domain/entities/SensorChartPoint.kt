/*
 * One chart sample: its numeric value, display text and time.
 */
package com.jalberix.wialon.domain.entities

data class SensorChartPoint(
    val value: Number,
    val formatedValue: String,
    val time: TimeSeconds
)
