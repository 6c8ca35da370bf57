/*
 * Pairs a host and session id with the list of icon models.
 */
package com.jalberix.wialon.domain.entities

data class UnitIconsModel(
    val host: String,
    val sid: String,
    val icons: List<UnitIconModel>
)
