/*
 * Holds one profile field value for a unit; createEmpty sets both name and value to null.
 */
package com.jalberix.wialon.data.model

data class ProfileFieldData(
        var unitId: Long,
        var id: Int,
        var name: String?,
        var value: String?
) {
    companion object {
        fun createEmpty(unitId: Long, id: Int) = ProfileFieldData(unitId, id, null, null)
    }
}
