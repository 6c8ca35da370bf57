/*
 * Base for repositories that run calls through executeSafely and turn non-success responses into
 * typed exceptions. throwForResponse closes the response before throwing and maps known status
 * codes to dedicated exceptions.
 */
package app.network

import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import okhttp3.Response

open class ApiRepository {
    /**
     * Every exception is logged, then JsonParseException and JsonSyntaxException become ResponseParseException; others are rethrown
     * unchanged.
     */
    protected fun <T> executeSafely(block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        throw mapException(e)
    }

    protected fun mapException(e: Exception): Exception {
        return when (e) {
            is JsonParseException, is JsonSyntaxException -> ResponseParseException()
            else -> e
        }
    }

    protected fun throwForResponse(response: Response): Nothing {
        val code = response.code
        // Holds the HTTP status message, not the response body.
        val body = response.message
        response.close()
        throw when (code) {
            400 -> BadRequestException()
            401 -> UnauthorizedException()
            403 -> ForbiddenException()
            404 -> NotFoundException()
            500 -> InternalServerErrorException()
            502 -> BadGatewayException()
            503 -> ServiceUnavailableException()
            504 -> GatewayTimeoutException()
            else -> when (code) {
                in 400..499 -> ClientErrorException(code, body)
                in 500..599 -> ServerErrorException(code, body)
                else -> ApiException(code, body)
            }
        }
    }
}
