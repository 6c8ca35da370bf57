/*
 * Fetches every driver from DriverRepository and wraps the list as a successful Either.
 */
package app.driver.assignment.usecase

import app.failure.Failure
import app.gateway.DriverRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.Driver

/** All drivers of the user's resources. */
class LoadDriversUseCase(private val repository: DriverRepository) : UseCase<List<Driver>>() {
    /**
     * Exceptions from getDrivers are not caught here, and an empty list is still returned as a
     * Right.
     */
    override suspend fun invokeUseCase(): Either<Failure, List<Driver>> =
        repository.getDrivers().toRight()
}
