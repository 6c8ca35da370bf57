/*
 * Draws map bitmaps for single items and for clusters. Cluster icons print the item count over a
 * circle prepared at construction. Item icons come either from each unit's remote icon, loaded
 * with Glide while enabled, or from built-in drawables picked by motion and ignition. Both item
 * paths end in composeMarker, which rotates the icon by course and may add a highlight disc and a
 * direction arrow.
 */
package app.map.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import app.list.SessionCacheKey
import app.list.dpToPx
import app.list.format as formatNumber
import app.map.entities.UnitMarker
import com.bumptech.glide.Glide
import com.jalberix.wialon_local_1504.R
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class ClusterIconGenerator<T : ClusterItem>(private val context: Context) : ClusterIconProvider<T> {

    /**
     * Rasterized once at construction and reused for every marker.
     */
    private val navigationBitmap = loadDrawableBitmap(R.drawable.ic_unit_navigation)
    private val stopBitmap = loadDrawableBitmap(R.drawable.ic_unit_stop)
    private val stopWithIgnitionBitmap = loadDrawableBitmap(R.drawable.ic_unit_stop_with_ignition)
    private val arrowBitmap = loadDrawableBitmap(R.drawable.ic_arrow_direction)
    /**
     * True selects remote unit icons, false the built-in drawables; starts false.
     */
    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Draws the drawable at its intrinsic size; throws if the resource yields no drawable.
     */
    private fun loadDrawableBitmap(resId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The square side is iconSize plus the arrow height when moving, e.g. 120 + 20 = 140 px. The
     * icon is centred and turned only when isGpsValid; the disc and arrow are added in a second
     * pass only if connected or moving.
     */
    private fun composeMarker(
        icon: Bitmap,
        arrow: Bitmap,
        angle: Int,
        isMoving: Boolean,
        iconSize: Int,
        isConnected: Boolean,
        isGpsValid: Boolean
    ): Bitmap {
        val _width = icon.width
        val _height = icon.height
        val arrowHeight = if (isMoving) arrow.height else 0
        val size = iconSize + arrowHeight
        val bmap = Bitmap.createBitmap(size, size, icon.config!!)
        val rotatedBitmap = if (isGpsValid) {
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())

            // A rotated bitmap can be larger than the source, so the centring below uses its own
            // size.
            Bitmap.createBitmap(icon, 0, 0, _width, _height, matrix, true)
        } else {
            icon
        }

        Canvas(bmap).apply {
            this.drawColor(0)
            val iconX = (size / 2) - (rotatedBitmap.width / 2)
            val iconY = (size / 2) - (rotatedBitmap.height / 2)
            this.drawBitmap(rotatedBitmap, iconX.toFloat(), iconY.toFloat(), null)
        }

        // With neither highlight nor arrow, the centred icon is returned as is.
        return if (!isConnected && !isMoving) {
            bmap
        } else {
            val bufferSize = dpToPx(5F)
            val bitmap = Bitmap.createBitmap(
                size,
                size,
                bmap.config!!
            )

            Canvas(bitmap).apply {
                val centerX = this.width / 2
                val centerY = this.height / 2

                if (isConnected) {
                    val circlePaint = Paint()
                    circlePaint.color = ContextCompat.getColor(context, R.color.colorPrimary)
                    circlePaint.alpha = 77 // 0.3*255
                    circlePaint.isAntiAlias = true
                    // The radius leaves out the arrow band: size 140 and arrow 20 give 60 px,
                    // which keeps the arrow outside the disc.
                    this.drawCircle(
                        centerX.toFloat(),
                        centerY.toFloat(),
                        (size.toFloat() - arrowHeight) / 2,
                        circlePaint
                    )
                }

                // Both bitmaps share the same side, so this offset is zero.
                this.drawBitmap(bmap, (centerX - max(bmap.height, bmap.width) / 2).toFloat(), centerY.toFloat() - max(bmap.height, bmap.width) / 2, null)
                if (isMoving) {
                    // The arrow sits on a circle around the icon, pointing along the course
                    val arrowDistance = this.height / 2 - arrowHeight / 2 + bufferSize
                    // Course runs clockwise from north and trig angles from east, hence the 90
                    // degree shift: course 0 puts the arrow above the centre, course 90 to its
                    // right.
                    val arrowX = centerX + arrowDistance * cos(((angle - 90) * Math.PI) / 180)
                    val arrowY = centerY + arrowDistance * sin(((angle - 90) * Math.PI) / 180)
                    // Turning the canvas about the arrow's position makes the arrow bitmap point
                    // along the course.
                    this.rotate(angle.toFloat(), arrowX.toFloat(), arrowY.toFloat())
                    this.drawBitmap(arrow, arrowX.toFloat() - arrowHeight / 2, arrowY.toFloat() - arrowHeight / 2, null)
                }
            }

            bitmap
        }
    }

    override fun renderItem(clusterItem: T): Bitmap {
        // Items that are not UnitMarker keep angle 0 and every flag false.
        val marker = clusterItem as? UnitMarker
        var angle: Int = 0
        var isConnected = false
        var isMoving = false
        var isGpsValid = false

        marker?.let {
            angle = marker.course ?: 0
            isGpsValid = marker.rotateIcon
            isMoving = marker.showDirection
            isConnected = marker.isHighlighted
        }

        // The icon URL carries the session id after "?sid="
        val links = marker?.iconUrl
        val sss = links?.split("?sid=")?.get(0)
        val strings = links?.split("?sid=")
        val sid = strings?.get(1)

        return if (enabled) {
            try {
                // submit().get() blocks the calling thread until the 30 dp circle-cropped icon
                // loads.
                val loader = Glide.with(context)
                    .asBitmap()
                    .load(SessionCacheKey(sss ?: "", sid ?: ""))
                    .override(dpToPx(30F), dpToPx(30F))
                    .placeholder(R.drawable.ic_car_default)
                    .circleCrop()
                val bitmap = loader.submit(
                    dpToPx(30F),
                    dpToPx(30F)
                ).get()!!
                composeMarker(
                    bitmap,
                    arrowBitmap,
                    angle,
                    isMoving,
                    dpToPx(45F),
                    isConnected,
                    isGpsValid
                )
            } catch (e: Exception) {
                // Any failure returns the bare default car drawable, with no rotation, disc or
                // arrow.
                loadDrawableBitmap(R.drawable.ic_car_default)
            }
        } else {
            val bitmap: Bitmap
            // Only the navigation icon is turned along the course
            angle = 0
            if (marker != null && marker.isMoving) {
                angle = marker.course ?: 0
                bitmap = navigationBitmap
            } else if (marker != null && marker.isIgnitionOn) {
                bitmap = stopWithIgnitionBitmap
            } else {
                bitmap = stopBitmap
            }
            // The arrow bitmap is ignored because isMoving is false; rotation is on, but angle is
            // 0 unless the unit is moving.
            composeMarker(
                bitmap,
                bitmap,
                angle,
                false,
                dpToPx(45F),
                isConnected,
                true
            )
        }
    }

    /**
     * Initializers and init run in declaration order, so this circle exists before the init block
     * draws on it.
     */
    private val cicleBitMap = Bitmap.createBitmap(
        dpToPx(44F), dpToPx(44F),
        Bitmap.Config.ARGB_8888
    ).apply {
        eraseColor(Color.TRANSPARENT)
    }

    init {
        val circlePadding = dpToPx(2F)
        val canvas = Canvas(cicleBitMap)
        // The radius keeps 2 dp of padding so the 2 dp white stroke, centred on the circle's edge,
        // stays inside the bitmap.
        val halfSize = dpToPx(44F).shr(1)
        val circleLineRadius = halfSize - circlePadding

        val borderCicle = Paint(Paint.ANTI_ALIAS_FLAG)
        borderCicle.color = ContextCompat.getColor(
            context,
            R.color.colorPrimary
        )
        borderCicle.style = Paint.Style.FILL
        borderCicle.isFilterBitmap = true
        canvas.drawCircle(
            halfSize.toFloat(),
            halfSize.toFloat(),
            circleLineRadius.toFloat(),
            borderCicle
        )

        borderCicle.color = Color.WHITE
        borderCicle.strokeWidth = dpToPx(2F).toFloat()
        borderCicle.style = Paint.Style.STROKE
        borderCicle.isAntiAlias = true
        canvas.drawCircle(
            halfSize.toFloat(),
            halfSize.toFloat(),
            circleLineRadius.toFloat(),
            borderCicle
        )
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = dpToPx(16F).toFloat()
        typeface = Typeface.DEFAULT
    }

    override fun renderCluster(cluster: Cluster<T>): Bitmap {
        val mutableBitmap = Bitmap.createBitmap(cicleBitMap)
        val canvas = Canvas(mutableBitmap)

        val clusterSize = cluster.items.size
        val countText = when {
            // Counts above 99 show as 99 followed by a plus sign.
            clusterSize > 99 -> "${99.formatNumber()}+"
            else -> clusterSize.formatNumber()
        }

        val textWidth = textPaint.measureText(countText)
        // The baseline (height + textY) / 2 lies a quarter text size below the centre: 44 dp and
        // 16 dp give 26 dp, which roughly centres the digits.
        val textY = dpToPx(16F) / 2

        canvas.drawText(
            countText,
            (canvas.width - textWidth) * 0.5F,
            (canvas.height + textY) * 0.5F,
            textPaint
        )

        return mutableBitmap
    }
}
