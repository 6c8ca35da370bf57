/*
 * Callback for analytics events, held in a mutable companion slot that starts as null.
 */
package startup

interface AnalyticsEventListener {

    fun onEvent(event: String, parameter: String, value: String)

    companion object {
        var listener: AnalyticsEventListener? = null
    }
}
