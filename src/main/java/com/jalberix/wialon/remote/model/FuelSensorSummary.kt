/*
 * Gson model of a fuel sensor summary with counter, initial and final values, and optional
 * interval, fillings, thefts and consumption totals.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

data class FuelSensorSummary(
    @SerializedName("sumCounter")
    val sumCounter: Double,
    @SerializedName("initialValue")
    val initialValue: Double,
    @SerializedName("finalValue")
    val finalValue: Double,
    @SerializedName("format")
    val format: FuelSensorFormattedValues?,
    @SerializedName("countIvals")
    val countIvals: Long?,
    @SerializedName("sumSeconds")
    val sumSeconds: Long?,
    @SerializedName("sumFillings")
    val sumFillings: Double?,
    @SerializedName("sumThefts")
    val sumThefts: Double?,
    @SerializedName("consumption")
    val consumption: Double?
)
