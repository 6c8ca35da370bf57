package ui

/**
 * A server call that failed, with the server's error code and message; ExceptionMapper maps it
 * like any other ApiErrorException.
 */
open class RemoteCallException(code: Int = 0, message: String? = null) : ApiErrorException(code, message)
