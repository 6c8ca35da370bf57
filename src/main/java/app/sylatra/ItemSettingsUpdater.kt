/*
 * Updates a unit's editable properties through the unit repository as a use case.
 * updateItemSettings hands the work to executeUseCase, which returns a flow of Either of Failure
 * or Unit. performUpdate maps the setting names onto the repository's parameters.
 */
package app.sylatra

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import kotlinx.coroutines.flow.Flow

class ItemSettingsUpdater(private val repository: UnitRepository) : UseCase<Unit>() {

    private fun performUpdate(unitId: Long, customTitle: String?, description: String?, notifications: Boolean?) {
        // customTitle goes to name, description to value and notifications to enabled. Null
        // arguments are forwarded unchanged.
        repository.updateUnitProperties(
            unitId = unitId,
            name = customTitle,
            value = description,
            enabled = notifications
        )
    }

    fun updateItemSettings(
        unitId: Long,
        customTitle: String?,
        description: String?,
        notifications: Boolean?
    ): Flow<Either<Failure, Unit>> =
        executeUseCase {
            performUpdate(
                unitId = unitId,
                customTitle = customTitle,
                description = description,
                notifications = notifications
            )
        }
}
