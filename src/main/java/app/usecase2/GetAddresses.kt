/*
 * Looks up the addresses for a position through the address resolver and delivers the outcome as a
 * one-shot flow. Collecting the flow from invoke runs loadAddresses on Dispatchers.IO and emits
 * exactly one Either: the address list, NotFound or Unexpected.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AddressResolver
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toLeft
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetAddresses(
    private val gisRepository: AddressResolver
) : UseCase<List<Address>>() {

    private fun loadAddresses(position: Position, unitFormatter: String): Either<Failure, List<Address>> {
        return try {
            val addresses = gisRepository.getAddress(position, unitFormatter)
            // A null result and an empty list both become Failure.NotFound, so a Right always
            // carries at least one address.
            addresses?.takeIf { it.isNotEmpty() }?.toRight() ?: Failure.NotFound.toLeft()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the resolver is printed and turned into Failure.Unexpected
            // instead of escaping into the flow.
            Failure.Unexpected.toLeft()
        }
    }

    operator fun invoke(position: Position, distanceMeasureForAddressString: String): Flow<Either<Failure, List<Address>>> {
        return flow {
            emit(loadAddresses(position, distanceMeasureForAddressString))
        }.flowOn(Dispatchers.IO)
    }
}
