/*
 * Marks a unit shared or unshared and can throw ApiException.
 */
package app.gateway

import app.usecase.ApiException

interface UnitSharingGateway {
    @Throws(ApiException::class)
    fun setUnitShared(unitId: Long, shared: Boolean)
}
