package com.jalberix.wialon.data.model

/**
 * Represents the user's account.
 *
 * Account includes [name] and [type] and some user's property.
 */
class AppAccount(
    val name: String,
    val type: String,
    val sdkUrl: String? = null,
    val token: String? = null
)
