package com.jalberix.wialon.remote.item

/**
 * One daylight-saving interval of the user's time zone, from and to in seconds.
 */
class UserDstResponse(
    val dstFrom: Long,
    val dstTo: Long
)
