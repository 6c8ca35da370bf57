package app.list

import va.h

/**
 * With the default factor, the key reads "url?b=64.0&sid=<sessionId>". c() returns the bare url.
 */
class SessionCacheKey(
    private val url: String,
    sessionId: String,
    qualityFactor: Float = 2.0f
) : h(StringBuilder(url).append("?b=${32 * qualityFactor}&sid=").append(sessionId).toString()) {

    override fun c() = url

    override fun toString(): String = super.c()

}
