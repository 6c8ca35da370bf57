/*
 * Common parent for server-error exceptions; forwards code and message to ApiException.
 */
package app.network

open class ServerErrorException(code: Int, message: String) : ApiException(code, message)
