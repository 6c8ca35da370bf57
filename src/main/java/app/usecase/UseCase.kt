/*
 * Serves as the base for use cases that run work on an IO coroutine scope and report an Either of
 * Failure or result. execute runs invokeUseCase in a background async and delivers the outcome to
 * onResult on the Main dispatcher. executeUseCase instead wraps a plain block in a Flow. Both
 * paths turn thrown exceptions into Failure values through toErrorType.
 */
package app.usecase

import app.errors.UseCaseException
import app.failure.Failure
import app.gateway.AnalyticsTracker
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Abstract class for a UseCase.
 * A UseCase is supposed to hold the business logic and return a result.
 */
abstract class UseCase<out R>(private val provider: AnalyticsTracker? = null) {

    /**
     * This is the Main-dispatcher job that awaits workerJob and calls onResult; each execute call
     * replaces it.
     */
    private var job: Job? = null
    private var workerJob: Deferred<Either<Failure, @UnsafeVariance R>>? = null

    /**
     * Executes the current use case.
     */
    fun execute(onResult: (Either<Failure, @UnsafeVariance R>) -> Unit = {}) {
        // Cancelling any still-active earlier run keeps a stale result from reaching onResult
        // after a newer execute call.
        if (workerJob?.isActive == true) {
            workerJob?.cancel()
        }
        if (job?.isActive == true) {
            job?.cancel()
        }

        // Exceptions from invokeUseCase become a Left here, so the await below does not rethrow
        // them.
        workerJob = scope.async {
            return@async try {
                invokeUseCase()
            } catch (e: Exception) {
                e.printStackTrace()
                toErrorType(e).toLeft()
            }
        }

        job = scope.launch(Dispatchers.Main) {
            onResult(workerJob!!.await())
        }
    }

    /**
     * Returns a cold Flow: block runs once per collection, on Dispatchers.IO because of flowOn.
     */
    protected fun <T> executeUseCase(block: () -> T): Flow<Either<Failure, T>> {
        return flow {
            // A throwing block is emitted as a Left instead of failing the flow.
            val result = try {
                block().toRight()
            } catch (e: Exception) {
                e.printStackTrace()
                toErrorType(e).toLeft()
            }

            emit(result)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The code to be executed with UseCase. Throws by default, so it has to be overridden
     * when the use case is run through [execute].
     */
    @Throws(ApiException::class, IOException::class, UseCaseException::class)
    open suspend fun invokeUseCase(): Either<Failure, @UnsafeVariance R> {
        throw RuntimeException("This method is not supported. Use executeUseCase() method")
    }

    /**
     * It is initialised at construction, so it is ready before any call to execute.
     */
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Listed ApiException codes map to specific failures, while unlisted codes and unknown
     * exception types give Unknown; for example, code 7 yields Forbidden.
     */
    private fun toErrorType(e: Exception): Failure {
        return when (e) {
            is ApiException -> {
                return when (e.code) {
                    1 -> Failure.Unauthorized
                    7 -> Failure.Forbidden
                    4, 8 -> Failure.Server
                    101 -> Failure.UnitOfflineFailure
                    14 -> Failure.TrafficLimitFailure
                    1001 -> Failure.ServiceUnavailable
                    else -> Failure.Unknown
                }
            }
            is GenericException -> Failure.Generic
            is ServerErrorException -> Failure.ServerError(e.reason)
            is FlaggedException -> Failure.Flagged(e.isRetryable)
            is AbortException -> {
                return Failure.Aborted
            }
            else -> {
                return Failure.Unknown
            }
        }
    }
}
