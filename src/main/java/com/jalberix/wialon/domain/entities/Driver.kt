package com.jalberix.wialon.domain.entities

data class Driver(
    val id: Long,
    val name: String,
    val phone: String,
    // Id of unit assigned to current driver
    val boundUnitId: Long,
    // Flags; bit 0x4 marks a driver as exclusively bound
    val flags: Int,
    val resourceId: Long
){
    /**
     * Only bit 0x4 counts; flags 5 gives true, flags 3 gives false.
     */
    val isExclusive: Boolean
        get() {
            return (flags and 0x4) != 0
        }
}
