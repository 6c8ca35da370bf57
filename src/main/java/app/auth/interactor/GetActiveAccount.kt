/*
 * Reads the repository's current account and returns it as the success value; a null account is
 * passed through as success rather than turned into a Failure.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppAccount

class GetActiveAccount(private val accountRepository: AccountRepository) :
    UseCase<AppAccount?>() {

    override suspend fun invokeUseCase(): Either<Failure, AppAccount?> =
        accountRepository.getCurrentAccount().toRight()
}
