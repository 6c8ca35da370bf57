package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUser
import ou.f_2

class CurrentUserUseCase(
        private val sessionRepository: AppSession
) : UseCase() {

    private fun loadCurrentUser(): AppUser {
        return sessionRepository.getCurrentUser()
    }

    override suspend fun invokeUseCase(): Either<Failure, AppUser> {
        return EitherFactory.toRight(
                sessionRepository.getCurrentUser()
        )
    }

    /**
     * loadCurrentUser reads the same source as invokeUseCase, but the emitted type allows a null
     * user.
     */
    fun observeCurrentUser(): f_2<Either<Failure, AppUser?>> {
        return observeResult { loadCurrentUser() }
    }

}
