/*
 * Base exception for network failures, holding a numeric code and message.
 */
package app.network

open class ApiException(private val code: Int, message: String) : Exception(message)
