package com.jalberix.wialon.data.model.item

/**
 * Mobile application registered for the user. A null id means the app is not registered yet.
 */
data class MobileAppData(
    val id: Long? = null,
    val name: String? = null,
    var registrationId: String? = null,
    val e: Int? = null,
    val userId: Long? = null,
    val userName: String? = null,
    val sl: Int? = null,
    val soundName: String? = null,
    val appId: String? = null,
    val device: String? = null,
    val pushType: String? = null,
    var urlHash: Int? = null,
    val lastLoginTime: Long? = null,
    val timeZone: Int? = null,
    val language: String? = null
)
