/*
 * A flow collector that discards every Either value it receives, success and failure alike.
 */
package app.unitcard2

import app.failure.Failure
import kotlinx.coroutines.flow.FlowCollector
import app.usecase.Either

internal object IgnoreResultCollector : FlowCollector<Either<Failure, Unit>> {
    override suspend fun emit(value: Either<Failure, Unit>) {
        // do nothing
    }
}
