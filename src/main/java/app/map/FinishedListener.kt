/*
 * Callback interface with no arguments; implementers do their work inside onFinished.
 */
package app.map

interface FinishedListener {
    fun onFinished()
}
