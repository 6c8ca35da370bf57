/*
 * Client error fixed to code 401 with its standard message.
 */
package app.network

class UnauthorizedException : ClientErrorException(401, "401 Unauthorized") {
    companion object
}
