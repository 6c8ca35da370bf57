package remote.client

import analytics.AnalyticsApi
import android.content.Context
import android.util.Log

/**
 * What the analytics client reports: events, user properties and screen changes. No analytics
 * service is on the class path, so the client built by toRequestConfig writes what it reports to
 * the Android log, together with the user id and the properties set so far.
 */
class RequestOptions(
    val reportEvents: Boolean,
    val reportProperties: Boolean,
    val reportScreens: Boolean,
) {
    fun toRequestConfig(): AnalyticsApi = LogAnalyticsApi(this)

    private class LogAnalyticsApi(private val options: RequestOptions) : AnalyticsApi {
        private var userId: String? = null
        private val properties = LinkedHashMap<String, String>()

        override fun init(context: Context) {
            log("init ${context.packageName}")
        }

        override fun setUserId(userId: String) {
            this.userId = userId
        }

        override fun setScreenActive(screenName: String, isActive: Boolean) {
            if (options.reportScreens) log("screen $screenName active=$isActive")
        }

        override fun setProperty(propertyName: String, value: String) {
            synchronized(properties) { properties[propertyName] = value }
            if (options.reportProperties) log("property $propertyName=$value")
        }

        override fun logEvent(event: String, params: Map<String, Any>?) {
            if (options.reportEvents) log("event $event ${params.orEmpty()}")
        }

        override fun flush() {
            if (options.reportProperties) log("user $userId properties ${synchronized(properties) { properties.toMap() }}")
        }

        override fun postEvent(event: String, param: String?, value: String?) {
            logEvent(event, if (param == null) null else mapOf(param to (value ?: "")))
        }

        private fun log(message: String) {
            Log.i("Analytics", message)
        }
    }
}
