/*
 * Holds one profile field whose properties are all nullable and mutable.
 */
package com.jalberix.wialon.domain.entities

data class ProfileField(
    var id: Int?,
    var name: String?,
    var value: String?
)
