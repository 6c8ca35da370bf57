/*
 * Asks the session for a label for a group id and unit ids and returns it, possibly null, as a
 * Right. configure must be called first, or the assertions throw.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class UnitsByIdsUseCase(
    private val sessionRepository: AppSession
) : UseCase<String?>() {

    private var groupId: Long? = null
    private var unitIds: LongArray? = null

    override suspend fun invokeUseCase(): Either<Failure, String?> {
        return EitherFactory.toRight(sessionRepository.getUnitLabel(groupId!!, unitIds!!))
    }

    fun configure(groupId: Long, unitsIds: LongArray): UnitsByIdsUseCase {
        this.groupId = groupId
        this.unitIds = unitsIds
        return this
    }

}
