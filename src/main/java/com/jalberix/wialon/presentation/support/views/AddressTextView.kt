/*
 * Shows a resolved address for a coordinate pair. Construction injects an AddressPresenter and
 * attaches this view to it; requestAddress passes a Position to the presenter, and the result
 * comes back through showAddress. All of init is skipped in the layout editor, and otherwise the
 * context must be a MainActivity for injection.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.address.AddressPresenter
import app.address.AddressView
import com.jalberix.wialon_local_1504.R
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.presentation.MainActivity
import app.mvp.View2
import javax.inject.Inject

class AddressTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr),
        View2,
        AddressView {

    private var solidShadow = false

    companion object {
        const val SHADOW_LAYERS = 8
    }

    @Inject
    lateinit var addressTextViewPresenter: AddressPresenter

    init {
        if (!isInEditMode) {
            (context as MainActivity).appComponent.inject(this)

            attrs?.let {
                context.obtainStyledAttributes(it, R.styleable.AddressTextView).apply {
                    // solidShadow changes only when the attribute at index 0 is present, so it
                    // stays false by default.
                    if (hasValue(0))
                        solidShadow = getBoolean(0, false)
                }
            }
            addressTextViewPresenter.attachView(this)
            text = ""
        }
    }

    /**
     * Request address by using resolver
     */
    fun requestAddress(latitude: Double, longitude: Double, resolve: Boolean = false) {
        // Only latitude and longitude carry meaning; every other Position field is zero.
        addressTextViewPresenter.resolveAddress(Position(latitude, longitude, 0.0, 0, 0, 0, 0L, 0L), resolve)
    }

    override fun showAddress(address: Spanned) {
        text = address
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (solidShadow)
            // With solidShadow set, the text is painted ten more times onto the same canvas, so
            // translucent edges and shadow build up to a solid look.
            for (i in 0 until 10) super.onDraw(canvas)
    }
}
