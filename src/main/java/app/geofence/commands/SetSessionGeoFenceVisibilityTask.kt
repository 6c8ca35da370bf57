/*
 * Changes the session visibility of one geofence under a resource and returns Unit as a Right.
 * configureVisibility must run first, because the item id and the flag are read with !!. The
 * resource id is passed as it stands.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class SetSessionGeoFenceVisibilityTask constructor(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var visible: Boolean? = null
    private var resourceId: Long? = null
    private var itemId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // The single item id is wrapped in a one-element list.
        sessionRepository.changeGeoFencesVisibility(
            resourceId,
            listOf(itemId!!),
            visible!!
        )
        return EitherFactory.toRight(Unit)
    }

    fun configureVisibility(
        resourceId: Long,
        itemId: Long,
        visibility: Boolean
    ): SetSessionGeoFenceVisibilityTask {
        this.visible = visibility
        this.resourceId = resourceId
        this.itemId = itemId
        return this
    }
}
