/*
 * Client error fixed to code 403 with its standard message.
 */
package app.network

class ForbiddenException : ClientErrorException(403, "403 Forbidden") {
    companion object
}
