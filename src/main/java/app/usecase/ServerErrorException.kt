package app.usecase

/**
 * Only reason reaches Failure.ServerError; code stays private to this class.
 */
class ServerErrorException(
    private val code: Int,
    val reason: String,
) : Exception()
