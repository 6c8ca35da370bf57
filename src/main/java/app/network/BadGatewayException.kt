/*
 * Typed 502 server error raised by ApiRepository.throwForResponse.
 */
package app.network

class BadGatewayException : ServerErrorException(502, """502 Bad Gateway""") {
    companion object
}
