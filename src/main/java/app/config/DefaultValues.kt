package app.config

import com.jalberix.wialon.BuildConfig

/**
 * The build's defaults for the server and alert settings; null where the build gives none.
 */
object DefaultValues {

    val serverUrl: String? = BuildConfig.SDK_URL
    val hostUrl: String? = null
    val soundName: String? = null
    val channelName: String? = null
}
