/*
 * Fetches expiration info for a flag given beforehand with setExpirationFlag, which returns the
 * task for chaining.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AccountExpirationSource
import app.usecase.Either
import app.usecase.UseCase

class ExpirationInfoTask(
    private val expirationInfoRepository: AccountExpirationSource
) : UseCase<Any>() {
    private var expirationFlag: Boolean? = null
    /**
     * Until a flag is set, this yields Failure.ExpirationUnknown without calling the source; once
     * set, the flag stays for later runs.
     */
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        if (expirationFlag == null) {
            toLeft(Failure.ExpirationUnknown)
        } else {
            toRight { expirationInfoRepository.getExpirationInfo(expirationFlag!!) }
        }

    fun setExpirationFlag(expirationFlag: Boolean) = apply { this.expirationFlag = expirationFlag }
}
