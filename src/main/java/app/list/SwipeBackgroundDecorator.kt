/*
 * An ItemTouchHelper callback allows left and right swipes but no dragging. It passes each swiped
 * adapter position to a Swipeable. While a row moves, it paints a coloured strip and a fading icon
 * behind it. A swipe counts after 40% of the item width, or with a fling 6.5 times faster than the
 * default escape velocity. onChildDraw lets the default translation run first. It then sizes the
 * background to the uncovered area and places the icon 28 dp in from the exposed edge.
 */
package app.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class SwipeBackgroundDecorator(
    context: Context,
    private val swipeable: Swipeable,
    @ColorRes private val backgroundColor: Int,
    @DrawableRes private val iconRes: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {

    // Background color to render when the recycler view item is swiped
    private val background = ColorDrawable(ContextCompat.getColor(context, backgroundColor))
    /**
     * mutate() gives this callback its own drawable state, so setting the alpha below does not
     * change other drawables from the same resource.
     */
    private val icon = ContextCompat.getDrawable(context, iconRes)?.mutate()

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position can be RecyclerView.NO_POSITION (-1) while an adapter change is pending,
        // and it is passed on unchanged.
        val position = viewHolder.bindingAdapterPosition
        swipeable.onSwiped(position)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return 0.4f
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // A fling must be 6.5 times faster than the default before it dismisses a row without
        // reaching the 40% threshold.
        return defaultValue * 6.5f
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(
            c,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
        val itemView = viewHolder.itemView
        val backgroundCornerOffset = dpToPx(28f)
        // The icon is centred vertically in the row; the !! throws if the drawable resource could
        // not be loaded.
        val iconTop = itemView.top + (itemView.height - icon!!.intrinsicHeight) / 2
        val iconBottom = iconTop + icon.intrinsicHeight
        when {
            // Swiping to the right
            dX > 0 -> {
                // A right swipe uncovers the left side, so the strip runs dX pixels from the
                // item's left edge and the icon sits the offset in from that edge.
                val iconLeft = itemView.left + backgroundCornerOffset
                val iconRight = iconLeft + icon.intrinsicWidth
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                background.setBounds(
                    itemView.left, itemView.top,
                    itemView.left + dX.toInt(), itemView.bottom
                )
            }
            // Swiping to the left
            dX < 0 -> {
                // A left swipe uncovers the right side, and dX is negative, so the strip starts at
                // right + dX and the icon is placed the offset in from the right edge.
                val iconLeft = itemView.right - backgroundCornerOffset - icon.intrinsicWidth
                val iconRight = itemView.right - backgroundCornerOffset
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                background.setBounds(
                    itemView.right + dX.toInt(),
                    itemView.top,
                    itemView.right,
                    itemView.bottom
                )
            } // view is unSwiped
            else -> background.setBounds(0, 0, 0, 0)
        }

        // The icon fades in with distance, rising linearly to full alpha over 120 dp. Example: if
        // 120 dp is 360 px, a 90 px swipe gives 255 / 360 * 90 = 63.75, which rounds to 64; beyond
        // 360 px the alpha stays at 255.
        val scaledDx = if (dX < 0) dX * -1 else dX
        val distanceThreshold = dpToPx(120f)
        val alpha = 255f / distanceThreshold * scaledDx
        icon.alpha = if (scaledDx > distanceThreshold) 255 else alpha.roundToInt()
        // The background is drawn before the icon, so the icon stays on top of the strip.
        background.draw(c)
        icon.draw(c)
    }
}
