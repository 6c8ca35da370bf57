/*
 * Hands the account given to setAccount to the repository's saveAccount, then returns Unit as
 * success.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppAccount

class RemoveAccount(
    private val sessionRepository: AppSession,
    private val accountRepository: AccountRepository
) : UseCase<Unit>() {
    private var account: AppAccount? = null
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // account starts as null, so the !! throws if setAccount was never called.
        accountRepository.saveAccount(account!!)
        return Unit.toRight()
    }

    fun setAccount(account: AppAccount): RemoveAccount {
        this.account = account
        return this
    }
}
