/*
 * Server error fixed to code 500 with its standard message.
 */
package app.network

class InternalServerErrorException : ServerErrorException(500, "500 Internal Server Error") {
    companion object
}
