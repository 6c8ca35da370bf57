/*
 * Error for ApiResult. Error() keeps defaults code -1 and empty message.
 */
package com.jalberix.wialon.remote.model

data class Error(val code: Int = -1, val message: String = "")
