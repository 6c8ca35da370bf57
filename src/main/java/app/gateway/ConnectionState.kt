/*
 * Exposes connection status text and code, a retry count, a connected flag and a reconnect call.
 */
package app.gateway

interface ConnectionState {
    fun getStatusText(): String
    fun getStatusCode(): Int
    fun setConnected(value: Boolean)
    fun getRetryCount(): Int
    fun isConnected(): Boolean
    fun reconnect()
}
