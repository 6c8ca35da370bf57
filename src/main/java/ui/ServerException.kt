package ui

/**
 * The server answered with an HTTP error status; reason holds its body.
 */
class ServerException(val code: Int, val reason: String) : Exception(reason)
