/*
 * Reads the current user from the session in two ways: invokeUseCase asserts the user is non-null,
 * so it throws when none is stored, while observeCurrentUser passes the nullable loader to
 * executeUseCase and keeps the flow's user nullable.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUser
import kotlinx.coroutines.flow.Flow

class CurrentUserUseCase(
        private val sessionRepository: AppSession
) : UseCase<AppUser>() {

    private fun loadCurrentUser(): AppUser? {
        return sessionRepository.getCurrentUser()
    }

    override suspend fun invokeUseCase(): Either<Failure, AppUser> {
        return EitherFactory.toRight(
                sessionRepository.getCurrentUser()!!
        )
    }

    fun observeCurrentUser(): Flow<Either<Failure, AppUser?>> {
        return executeUseCase { loadCurrentUser() }
    }

}
