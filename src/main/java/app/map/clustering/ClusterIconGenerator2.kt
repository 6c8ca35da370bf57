/*
 * Turns clusters and single track events into map marker bitmaps. For a cluster it picks a warning
 * or a regular background, depending on whether any event in it is alarm-like, and draws the item
 * count centred on it. For a single item it picks an icon by event type. Each bitmap is rendered
 * fresh from a drawable, so drawing text on it leaves the drawable untouched.
 */
package app.map.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import app.list.dpToPx
import app.list.format as formatNumber
import app.map.entities.TrackMapEventMarker
import app.events.UnitEventType
import app.unit.history.getClusterItemIcon
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon_local_1504.R

class ClusterIconGenerator2<T : ClusterItem>(
    private val context: Context
) : ClusterIconProvider<T> {


    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = dpToPx(16f).toFloat()
        typeface = Typeface.DEFAULT
        textAlign = Paint.Align.LEFT
    }

    /**
     * Renders the drawable at its intrinsic size into a new mutable ARGB bitmap. A missing
     * resource throws on the non-null assertion.
     */
    private fun drawableToBitmap(drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        return Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }

    override fun renderCluster(cluster: Cluster<T>): Bitmap {
        // The cast assumes every item is a TrackMapEventMarker. The warning background is chosen
        // if at least one item is speeding, theft, or a registered event with one of the five
        // listed trigger types.
        val warnings = cluster.items as List<TrackMapEventMarker>
        val warning = warnings.firstOrNull {
            val type = it.event.type
            val triggerType = it.event.triggerType

            type == UnitEventType.SPEEDING.type ||
                    type == UnitEventType.THEFT.type ||
                    (type == UnitEventType.REGISTERED_EVENT.type &&
                            (triggerType == TriggerType.AVL_TRIGGER_ALARM.value ||
                                    triggerType == TriggerType.AVL_TRIGGER_FUEL_THEFT.value ||
                                    triggerType == TriggerType.AVL_TRIGGER_OUTAGE.value ||
                                    triggerType == TriggerType.AVL_TRIGGER_SPEED.value ||
                                    triggerType == TriggerType.AVL_TRIGGER_SPEED_GIS.value))
        }
        val bitmap =
            if (warning != null) {
                drawableToBitmap(R.drawable.ic_track_map_cluster_warning)
            } else {
                drawableToBitmap(R.drawable.ic_track_map_cluster_regular)
            }

        val canvas = Canvas(bitmap)
        val size = cluster.items.size
        // Counts above 99 are capped, so 150 items show the formatted 99 followed by a plus sign.
        val text = if (size > 99) "${99.formatNumber()}+" else size.formatNumber()
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // The offsets centre the measured glyph box, not the baseline. With bounds top -12, bottom
        // 0, left 1 and width 20, x is width/2 - 11 and the baseline sits at height/2 + 6, so the
        // glyphs span height/2 - 6 to height/2 + 6.
        canvas.drawText(
            text,
            canvas.width / 2f - bounds.width() / 2f - bounds.left,
            canvas.height / 2f + bounds.height() / 2f - bounds.bottom,
            paint
        )

        return bitmap
    }

    override fun renderItem(clusterItem: T): Bitmap {
        if (clusterItem !is TrackMapEventMarker) {
            throw Exception("Unknown event type")
        }

        // Fixed event types map to bundled icons and registered events get their icon from
        // getClusterItemIcon. Any other type throws, as does an item that is not a
        // TrackMapEventMarker.
        return when (UnitEventType.fromType(clusterItem.event.type)) {
            UnitEventType.PARKING -> drawableToBitmap(R.drawable.ic_track_map_event_parking)
            UnitEventType.FUELING -> drawableToBitmap(R.drawable.ic_track_map_event_fuel_filling)
            UnitEventType.CHARGING -> drawableToBitmap(R.drawable.ic_track_charging)
            UnitEventType.SPEEDING -> drawableToBitmap(R.drawable.ic_track_map_event_speedings)
            UnitEventType.THEFT -> drawableToBitmap(R.drawable.ic_track_map_event_fuel_drain)
            UnitEventType.REGISTERED_EVENT -> getClusterItemIcon(context, clusterItem)
            else -> throw Exception("Unknown event type")
        }
    }
}
