package ui

/**
 * An error result of a server call: the server's error code and its message. The repositories turn
 * it into the use-case ApiException through ExceptionMapper.
 */
open class ApiErrorException(val code: Int = 0, message: String? = null) : Exception(message) {
    val errorCode: Int
        get() = code
}
