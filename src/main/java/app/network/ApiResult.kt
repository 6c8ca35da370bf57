/*
 * Holds either parsed data or a server error; each constructor sets one and nulls the other.
 */
package app.network

import com.jalberix.wialon.remote.model.Error

class ApiResult<T> {
    val data: T?
    val error: Error?

    constructor(error: Error) {
        this.data = null
        this.error = error
    }

    constructor(data: T) {
        this.data = data
        this.error = null
    }

    /**
     * Success depends only on error being absent.
     */
    val isSuccess: Boolean
        get() = error == null
}
