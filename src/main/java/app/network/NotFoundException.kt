/*
 * Client error fixed to code 404 with its standard message.
 */
package app.network

class NotFoundException : ClientErrorException(404, "404 Not Found") {
    companion object
}
