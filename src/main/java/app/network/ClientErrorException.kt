/*
 * Common parent for client-error exceptions; forwards code and message to ApiException.
 */
package app.network

open class ClientErrorException(code: Int, message: String) : ApiException(code, message)
