/*
 * Asks the repository for the stored accounts, passing the rememberSession flag, and returns the
 * list as the success value; the flag starts as true and keeps whatever setRememberSession last
 * set for later invocations.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppAccount

class IsRememberedAccount(private val accountRepository: AccountRepository) :
        UseCase<List<AppAccount>>() {

    private var rememberSession: Boolean = true

    override suspend fun invokeUseCase(): Either<Failure, List<AppAccount>> =
            accountRepository.getAccounts(rememberSession).toRight()

    fun setRememberSession(rememberSession: Boolean): IsRememberedAccount {
        this.rememberSession = rememberSession
        return this
    }
}
