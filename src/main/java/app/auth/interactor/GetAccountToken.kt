/*
 * Fetches one account's token from the repository by name and returns it as the success value;
 * setAccountName must run first, because the lateinit name throws when unset.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AccountRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetAccountToken(private val accountRepository: AccountRepository) : UseCase<String>() {

    private lateinit var accountName: String

    override suspend fun invokeUseCase(): Either<Failure, String> {
        // The !! throws when the repository returns null for this account name.
        return accountRepository.fetchAccountToken(accountName)!!.toRight()
    }

    fun setAccountName(accountName: String): GetAccountToken {
        this.accountName = accountName
        return this
    }
}
