/*
 * A flow collector that accepts each unit-initialization result and discards it.
 */
package app.usecase2

import app.usecase.Either
import app.failure.Failure
import kotlinx.coroutines.flow.FlowCollector

internal object UnitInitializationCollector : FlowCollector<Either<Failure, Unit>> {
    override suspend fun emit(value: Either<Failure, Unit>) {
    }
}
