/*
 * Typed 400 client error raised by ApiRepository.throwForResponse.
 */
package app.network

class BadRequestException : ClientErrorException(400, """400 Bad Request""") {
    companion object
}
