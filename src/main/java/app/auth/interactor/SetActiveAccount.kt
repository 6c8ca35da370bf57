/*
 * Passes the account given to setAccount to the repository's updateAccount and returns Unit as
 * success.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppAccount
import javax.inject.Inject

class SetActiveAccount() : UseCase<Unit>() {
    /**
     * Not set by the constructor: the component injects it; call setAccount before invoking.
     */
    @Inject
    lateinit var accountRepository: AccountRepository
    /**
     * lateinit: invoking before setAccount throws.
     */
    private lateinit var account: AppAccount

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        accountRepository.updateAccount(account)
        return Unit.toRight()
    }

    /**
     * Returns this, so the call can be chained straight into the invocation.
     */
    fun setAccount(account: AppAccount): SetActiveAccount {
        this.account = account
        return this
    }

}
