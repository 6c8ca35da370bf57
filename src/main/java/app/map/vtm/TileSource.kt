/*
 * Stores VTM tiles in a DiskLruCache under a key built from the layer name, tile x, tile y and
 * zoom. A reader is returned only when an entry exists. A writer buffers the tile in memory and
 * writes it to the cache only when VTM reports success.
 */
package app.map.vtm

import com.bumptech.glide.disklrucache.DiskLruCache
import org.oscim.core.Tile
import org.oscim.tiling.ITileCache
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * A VTM tile cache that keeps the tiles of one layer in a disk cache, one entry per tile.
 */
class TileSource(private val layerName: String, private val diskCache: DiskLruCache) : ITileCache {

    // Keys may hold only lower-case letters, digits, '_' and '-'.
    private fun keyOf(tile: Tile) = "${layerName}_${tile.tileX}_${tile.tileY}_${tile.zoomLevel}".lowercase()

    override fun getTile(tile: Tile): ITileCache.TileReader? {
        val file: File = try {
            // A missing entry or any cache error returns null, which makes VTM load the tile
            // again.
            diskCache.get(keyOf(tile))?.getFile(0) ?: return null
        } catch (e: Exception) {
            return null
        }
        return object : ITileCache.TileReader {
            override fun getTile(): Tile = tile
            override fun getInputStream(): InputStream = file.inputStream()
        }
    }

    override fun writeTile(tile: Tile): ITileCache.TileWriter {
        // Each writer has its own buffer, so nothing reaches the disk cache until complete is
        // called.
        val buffer = ByteArrayOutputStream()
        return object : ITileCache.TileWriter {
            override fun getTile(): Tile = tile
            override fun getOutputStream(): OutputStream = buffer

            override fun complete(success: Boolean) {
                if (!success) return
                try {
                    // edit returns null while the entry is being edited elsewhere, and then the
                    // tile is simply not stored.
                    diskCache.edit(keyOf(tile))?.let { editor ->
                        try {
                            editor.getFile(0).writeBytes(buffer.toByteArray())
                            editor.commit()
                        } finally {
                            // After a commit this does nothing. If writing or committing throws,
                            // it aborts the edit so the entry is released.
                            editor.abortUnlessCommitted()
                        }
                    }
                } catch (e: Exception) {
                    // The tile was shown; it is only not cached.
                }
            }
        }
    }

    override fun setCacheSize(size: Long) {
        diskCache.maxSize = size
    }
}
