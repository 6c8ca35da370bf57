/*
 * Stores a DriverAssignment through invokeUseCase(assignment), then hands it to
 * DriverRepository.assignDriver when the use case runs and reports success.
 */
package app.driver.assignment.usecase

import app.failure.Failure
import app.gateway.DriverRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.DriverAssignment

/** Binds and unbinds the drivers of one assignment; the assignment is set before execute. */
class ApplyDriverAssignmentUseCase(private val repository: DriverRepository) : UseCase<Unit>() {

    /**
     * Mutable state on the instance: the last assignment set is the one used, and it stays set
     * after execution.
     */
    private var assignment: DriverAssignment? = null

    fun invokeUseCase(assignment: DriverAssignment): ApplyDriverAssignmentUseCase {
        this.assignment = assignment
        return this
    }

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // If no assignment was set, the !! throws NullPointerException. An exception from
        // assignDriver is not caught in this method.
        repository.assignDriver(assignment!!)
        return Unit.toRight()
    }
}
