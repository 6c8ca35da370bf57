/*
 * Server error fixed to code 504 with its standard message.
 */
package app.network

class GatewayTimeoutException : ServerErrorException(504, "504 Gateway Timeout") {
    companion object
}
