/*
 * Server error fixed to code 503 with its standard message.
 */
package app.network

class ServiceUnavailableException : ServerErrorException(503, "503 Service Unavailable") {
    companion object
}
