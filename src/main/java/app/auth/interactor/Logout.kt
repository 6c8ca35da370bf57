/*
 * Ends the current session. When clearAll is set, which is the default, it first deletes the
 * current account and clears all stored accounts. The same flag is passed to logout as
 * clearPassword.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class Logout(
    private val sessionRepository: AppSession, private val accountRepository: AccountRepository
) : UseCase<Unit>() {
    private var clearAll = true

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (clearAll) {
            accountRepository.deleteAccount(accountRepository.getCurrentAccount())
            accountRepository.clearAccounts()
        }
        sessionRepository.logout(sessionRepository.getAuthToken(), clearPassword = clearAll)
        return Unit.toRight()
    }

    /**
     * Passing false keeps the stored accounts and passes clearPassword = false to logout.
     */
    fun setClearAll(clearAll: Boolean): Logout {
        this.clearAll = clearAll
        return this
    }
}
