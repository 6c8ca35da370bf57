/*
 * Contract for producing marker bitmaps for whole clusters and for single items.
 */
package app.map.clustering

import android.graphics.Bitmap

interface ClusterIconProvider<T : ClusterItem> {
    fun renderCluster(cluster: Cluster<T>): Bitmap
    fun renderItem(item: T): Bitmap
}
