package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a fuel level (LLS) change: a positive filled is a filling, a negative one a theft.
 */
data class Lls(
    @SerializedName("from")
    val from: Point = Point(),
    @SerializedName("to")
    val to: Point = Point(),
    @SerializedName("filled")
    val filled: Double = 0.0,
    @SerializedName("format")
    val format: Format? = null,
    @SerializedName("timeDiff")
    val timeDiff: Long? = null,
    @SerializedName("latDiff")
    val latDiff: Double? = null,
    @SerializedName("lonDiff")
    val lonDiff: Double? = null,
    @SerializedName("parameters")
    val parameters: Parameters? = null
) {
    /** Display strings with units. */
    data class Format(
        val filled: String? = null,
        val theft: String? = null
    )

    /** mark 1 flags an interval the server marked to be left out. */
    data class Parameters(
        val mark: Int? = null
    )
}
