package app.list

import com.bumptech.glide.load.model.GlideUrl

/**
 * With the default factor, the key reads "url?b=64.0&sid=<sessionId>". getCacheKey() returns the bare url.
 */
class SessionCacheKey(
    private val url: String,
    sessionId: String,
    qualityFactor: Float = 2.0f
) : GlideUrl(StringBuilder(url).append("?b=${32 * qualityFactor}&sid=").append(sessionId).toString()) {

    override fun getCacheKey() = url

    override fun toString(): String = super.getCacheKey()

}
