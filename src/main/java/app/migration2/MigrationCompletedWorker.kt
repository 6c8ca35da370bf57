/*
 * Reports the repository's isConnected result, wrapped as a successful Right value.
 */
package app.migration2

import app.gateway.ConnectionState
import app.usecase.UseCase
import app.usecase.toRight

class MigrationCompletedWorker(
    private val migrationRepo: ConnectionState,
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase() = migrationRepo.isConnected().toRight()
}
