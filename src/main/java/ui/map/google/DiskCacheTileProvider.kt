package ui.map.google

import com.bumptech.glide.disklrucache.DiskLruCache
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

/**
 * Serves tiles of a layer from a disk cache, and asks the wrapped provider for the tiles that are
 * not cached yet. A cached tile is kept as three values: its width, its height and its image.
 */
class DiskCacheTileProvider(
    private val layerName: String,
    private val tileProvider: TileProvider,
    private val diskCache: DiskLruCache
) : TileProvider {

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        // Keys may hold only lower-case letters, digits, '_' and '-'.
        val key = "${layerName}_${x}_${y}_$zoom".lowercase()
        try {
            diskCache.get(key)?.let { value ->
                return Tile(value.getString(0).toInt(), value.getString(1).toInt(), value.getFile(2).readBytes())
            }
        } catch (e: Exception) {
            // A broken entry is fetched again below.
        }
        val tile = tileProvider.getTile(x, y, zoom)
        val data = tile?.data
        if (tile != null && tile !== TileProvider.NO_TILE && data != null) {
            try {
                diskCache.edit(key)?.let { editor ->
                    try {
                        editor.set(0, tile.width.toString())
                        editor.set(1, tile.height.toString())
                        editor.getFile(2).writeBytes(data)
                        editor.commit()
                    } finally {
                        editor.abortUnlessCommitted()
                    }
                }
            } catch (e: Exception) {
                // The tile is still shown, only not cached.
            }
        }
        return tile
    }
}
