/*
 * Names an account and its type; the token defaults to null.
 */
package com.jalberix.wialon.domain.entities

class AppAccount(
    val name: String,
    val type: String,
    val token: String? = null
)
