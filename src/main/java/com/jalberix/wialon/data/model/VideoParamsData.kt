package com.jalberix.wialon.data.model

/**
 * Video parameters of a unit; statusFlags 0 or 1 means video is not available.
 */
data class VideoParamsData(
    val statusFlags: Int?
)
