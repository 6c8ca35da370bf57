// Stand-in for the video service's stream playlists (the HLS links the stream calls of
// TrackingServer.kt hand out), computed from the Fleet's video units.

package server

/**
 * The HLS playlist of a stream the video service started for a unit's camera
 * ("/v1/streams/{unit}/{stream}/index.m3u8"): a live playlist whose segments have not come yet, as
 * nothing is recorded here; null for a unit without cameras or another unit's stream.
 */
internal fun Fleet.streamPlaylist(path: String): String? {
    val parts = path.trim('/').split("/")
    val unit = parts.getOrNull(2)?.toLongOrNull()?.let { units[it] }?.takeIf { it.video } ?: return null
    if (parts.getOrNull(3)?.startsWith("${unit.id}-") != true) return null
    return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
}
