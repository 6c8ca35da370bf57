/*
 * Gson model of one charge between two Points. It holds the required value plus optional charge,
 * formatted text, and time and coordinate differences.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

data class Charge(
    @SerializedName("from")
    val from: Point,
    @SerializedName("to")
    val to: Point,
    @SerializedName("value")
    val value: Double,
    @SerializedName("charge")
    val charge: Double?,
    @SerializedName("format")
    val format: ChargeFormattedValue?,
    @SerializedName("timeDiff")
    val timeDiff: Long?,
    @SerializedName("latDiff")
    val latDiff: Double?,
    @SerializedName("lonDiff")
    val lonDiff: Double?
)
