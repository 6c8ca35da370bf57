/*
 * Builds tile download URLs for the map SDK by adding a base address in front of a brace-delimited
 * path template, then filling the template's one-letter placeholders with each tile's coordinates.
 */
package map.tileurl

import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version
import com.yandex.mapkit.tiles.UrlProvider
import java.net.MalformedURLException
import app.map.TileUrlProvider as UrlUtils

class TileUrlProvider(
    baseUrl: String,
    sid: String
) : UrlProvider {

    private val baseUrl: String = UrlUtils.getAdfUrl(baseUrl)
    /**
     * Splitting on braces turns a template such as "t/{Z}/{X}" into "t/", "Z", "/", "X", so each
     * placeholder becomes a one-letter part.
     */
    private val urlParts: List<String> = Regex("\\{|\\}").split(UrlUtils.getAvlRenderPath(sid), 0)

    override fun formatUrl(tileId: TileId, version: Version, params: Map<String, String>): String {
        try {
            val url = StringBuilder().apply {
                append(baseUrl)
                for (part in urlParts) {
                    // Longer parts are literal text and are appended unchanged.
                    if (part.length == 1) {
                        // G is derived from zoom as 17 minus z, so z=5 gives 12.
                        when (part[0]) {
                            'X' -> append(tileId.x)
                            'Y' -> append(tileId.y)
                            'Z' -> append(tileId.z)
                            'G' -> append(17 - tileId.z)
                            else -> append(part)
                        }
                    } else {
                        append(part)
                    }
                }
            }
            return url.toString()
        } catch (e: MalformedURLException) {
            // Не должны сюда попадать
            throw AssertionError(e)
        }
    }

}
