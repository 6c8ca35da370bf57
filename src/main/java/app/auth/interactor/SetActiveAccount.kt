package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppAccount

class SetActiveAccount() : UseCase<Unit>() {
    /**
     * Not set by the constructor: assign this and call setAccount before invoking, or lateinit
     * access throws.
     */
    lateinit var accountRepository: AccountRepository
    private lateinit var account: AppAccount

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        accountRepository.updateAccount(account)
        return Unit.toRight()
    }

    fun setAccount(account: AppAccount): SetActiveAccount {
        this.account = account
        return this
    }

}
