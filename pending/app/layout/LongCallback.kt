/*
 * A single-method functional interface that receives a Long, so callers can pass a lambda.
 */
package app.layout

fun interface LongCallback {
    fun onValueChanged(value: Long)
}
