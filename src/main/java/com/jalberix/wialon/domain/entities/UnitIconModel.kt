/*
 * Describes one unit icon: a required default, optional colour variants and a nullable rotation
 * flag that defaults to false.
 */
package com.jalberix.wialon.domain.entities

data class UnitIconModel(
    val defaultIcon: String,
    val redIcon: String? = null,
    val purpleIcon: String? = null,
    val blueIcon: String? = null,
    val greenIcon: String? = null,
    val yellowIcon: String? = null,
    val grayIcon: String? = null,
    val isRotatable: Boolean? = false
) {
    /**
     * True when at least one colour variant is neither null nor empty; the default icon and
     * rotation flag are not checked.
     */
    fun hasColorOption(): Boolean =
        !redIcon.isNullOrEmpty() ||
                !purpleIcon.isNullOrEmpty() ||
                !blueIcon.isNullOrEmpty() ||
                !greenIcon.isNullOrEmpty() ||
                !yellowIcon.isNullOrEmpty() ||
                !grayIcon.isNullOrEmpty()
}
