/*
 * Holds a unit's icon set: a required default icon, optional colour variants and an optional
 * rotation flag.
 */
package com.jalberix.wialon.data.model

data class UnitIconData(
    val defaultIcon: String,
    val redIcon: String?,
    val purpleIcon: String?,
    val blueIcon: String?,
    val greenIcon: String?,
    val yellowIcon: String?,
    val grayIcon: String?,
    val isRotatable: Boolean?,
)
