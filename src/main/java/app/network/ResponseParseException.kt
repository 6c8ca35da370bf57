/*
 * Signals an unparseable response, with a default message and an optional cause.
 */
package app.network

class ResponseParseException(
    message: String = "Can't parse response",
    cause: Exception? = null
) : Exception(message, cause)
