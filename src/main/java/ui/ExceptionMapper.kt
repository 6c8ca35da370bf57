/*
 * Translates data-layer exceptions into use-case ones. map picks the mapper by type and passes any
 * other exception through unchanged. A null message becomes an empty string.
 */
package ui

import app.usecase.ApiException
import app.usecase.GenericException
import app.usecase.ServerErrorException
import com.jalberix.wialon.remote.model.Error

/**
 * Maps the data layer's exceptions to the ones UseCase turns into a Failure.
 */
object ExceptionMapper {

    fun mapApiError(e: ApiErrorException): Exception = ApiException(e.code, e.message ?: "")

    fun mapApiFailure(e: ApiFailureException): Exception = GenericException(e.message ?: "")

    fun mapServerException(e: ServerException): Exception = ServerErrorException(e.code, e.reason)

    fun toException(error: Error): Exception = ApiException(error.code, error.message)

    /**
     * A RemoteCallException is an ApiErrorException, so it takes the first branch.
     */
    fun map(e: Exception): Exception = when (e) {
        is ApiErrorException -> mapApiError(e)
        is ApiFailureException -> mapApiFailure(e)
        is ServerException -> mapServerException(e)
        else -> e
    }
}
