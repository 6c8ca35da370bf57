/*
 * Turns an ApiResult into its data or throws an ApiErrorException chosen by the server error code.
 * Subclasses pass each API result through unwrap, so callers receive plain values and server
 * failures surface as exceptions.
 */
package app.network

import ui.ApiErrorException

open class ResponseUnwrapper {
    protected fun <T> unwrap(result: ApiResult<T>): T {
        if (result.error == null) {
            // A result without an error must carry non-null data, because the !! throws otherwise.
            return result.data!!
        }
        // Known codes get a fixed message whatever reason text the server sent. For example, code
        // 8 throws ApiErrorException(8, "Invalid user name or password"). Any unlisted code, such
        // as 12, keeps the server's own code and message.
        throw when (result.error.code) {
            1 -> ApiErrorException(1, "Invalid session")
            2 -> ApiErrorException(2, "Invalid service name")
            3 -> ApiErrorException(3, "Invalid result")
            4 -> ApiErrorException(4, "Invalid input")
            5 -> ApiErrorException(5, "Error performing request")
            6 -> ApiErrorException(6, "Unknown error")
            7 -> ApiErrorException(7, "Access denied")
            8 -> ApiErrorException(8, "Invalid user name or password")
            9 -> ApiErrorException(9, "Authorization server is unavailable")
            10 -> ApiErrorException(10, "Reached limit of concurrent requests")
            11 -> ApiErrorException(11, "Password reset error")
            14 -> ApiErrorException(14, "Billing error")
            1001 -> ApiErrorException(1001, "No messages for selected interval")
            1002 -> ApiErrorException(1002, "Item with such unique property already exists or item cannot be created according to billing restrictions")
            1003 -> ApiErrorException(1003, "Only one request is allowed at the moment")
            // Branch order has no effect because every code is distinct, so 1011 can sit before
            // 1004.
            1011 -> ApiErrorException(1011, "Your IP has changed or session has expired")
            1004 -> ApiErrorException(1004, "Limit of messages has been exceeded")
            1005 -> ApiErrorException(1005, "Execution time has exceeded the limit")
            1006 -> ApiErrorException(1006, "Exceeding the limit of attempts to enter a two-factor authorization code")
            2014 -> ApiErrorException(2014, "Selected user is a creator for some system objects, thus this user cannot be bound to a new account")
            2015 -> ApiErrorException(2015, "Sensor deleting is forbidden because of using in another sensor or advanced properties of the unit")
            else -> ApiErrorException(result.error.code, result.error.message)
        }
    }
}
