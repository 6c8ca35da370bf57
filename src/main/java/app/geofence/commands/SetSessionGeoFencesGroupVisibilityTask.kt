/*
 * Changes the session visibility of a list of zone ids under one resource in a single call and
 * returns Unit as a Right. configureGroupVisibility must run first, because the ids and the flag
 * are read with !!.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class SetSessionGeoFencesGroupVisibilityTask constructor(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var visible: Boolean? = null
    private var resourceId: Long? = null
    private var zoneIds: List<Long>? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // Unlike the single-geofence task, this call passes a fourth argument, true.
        sessionRepository.changeGeoFencesVisibility(
            resourceId, zoneIds!!,
            visible!!,
            true
        )
        return EitherFactory.toRight(Unit)
    }

    fun configureGroupVisibility(
        resourceId: Long,
        zoneId: List<Long>,
        visibility: Boolean
    ): SetSessionGeoFencesGroupVisibilityTask {
        this.visible = visibility
        this.resourceId = resourceId
        this.zoneIds = zoneId
        return this
    }
}
