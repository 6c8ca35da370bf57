/*
 * Holds a driver's id, name, phone, bound unit id, flags and resource id.
 */
package com.jalberix.wialon.data.model

data class DriverData(
    val id: Long,
    val name: String,
    val phone: String,
    val boundUnitId: Long,
    val flags: Int,
    val resourceId: Long,
)
