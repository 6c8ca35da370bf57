/*
 * Holds a user's name, optional email, settings and numeric id.
 */
package com.jalberix.wialon.domain.entities

data class AppUser(
    val name: String,
    var email: String?,
    var settings: Settings,
    var userId: Long
)
