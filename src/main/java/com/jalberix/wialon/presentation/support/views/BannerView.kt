/*
 * A banner with a message and optional start and end icons, inflated from view_banner and
 * configured from XML attributes or from setters. Each setter hides its view when it gets no
 * content. Clicks on the inner root and on the end icon go to two separate Kotlin lambdas, set
 * through setOnClickListener and setOnEndIconClickListener.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import com.jalberix.wialon_local_1504.R
import app.list.dpToPxFloat

class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val MAX_LINES = 8
    }

    private val root: LinearLayout
    private val messageView: TextView
    private val startIconView: ImageView
    private val endIconView: ImageView
    private var clickListener: (() -> Unit)? = null
    private var endIconClickListener: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_banner, this, true)
        // Each !! throws during construction if view_banner lacks that id.
        root = view.findViewById<LinearLayout>(R.id.root)!!
        messageView = view.findViewById<TextView>(R.id.messageTextView)!!
        startIconView = view.findViewById<ImageView>(R.id.iconStartImageView)!!
        endIconView = view.findViewById<ImageView>(R.id.iconEndImageView)!!

        attrs?.let {
            // Indices of the attributes within R.styleable.BannerView
            val typedArray = context.obtainStyledAttributes(it, R.styleable.BannerView, defStyleAttr, 0)
            val icon = typedArray.getResourceId(5, 0)
            val iconEnd = typedArray.getResourceId(3, 0)
            val message = typedArray.getString(4)
            val tint = typedArray.getColor(1, android.graphics.Color.TRANSPARENT)
            // Opacity is a percentage and defaults to 100 when the attribute is absent.
            val tintAlpha = typedArray.getInt(0, 100)
            val cornerRaduis = typedArray.getDimension(2, dpToPxFloat(0f))
            setMessage(message)
            // A resource id of 0 means the attribute was not set, so it maps to null and the icon
            // is hidden.
            setStartIcon(icon.takeIf { it != 0 })
            setEndIcon(iconEnd.takeIf { it != 0 })
            // A fully transparent tint, the default included, leaves the layout's own background
            // untouched.
            if (tint != android.graphics.Color.TRANSPARENT) {
                applyBackgroundTint(tint, tintAlpha, cornerRaduis)
            }
            typedArray.recycle()
        }

        endIconView.setOnClickListener(::onEndIconClick)
        // Clicks are taken from the inner root, not from this FrameLayout.
        root.setOnClickListener(::onRootClick)
    }

    private fun onEndIconClick(view: View) {
        endIconClickListener?.invoke()
    }

    private fun onRootClick(view: View) {
        clickListener?.invoke()
    }

    fun applyBackgroundTint(color: Int, opacityPercent: Int, cornerRadiusPx: Float) {
        // Example: 50 gives 127 after truncating 127.5, 150 gives 382, which is clamped to 255,
        // and negative values clamp to 0.
        val overlayAlpha = (255 * (opacityPercent / 100f)).toInt().coerceIn(0, 255)
        // The color's own alpha is replaced by overlayAlpha, not combined with it.
        val overlay = ColorUtils.setAlphaComponent(color, overlayAlpha)
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusPx
            setColor(overlay)
        }
        root.background = bg
    }

    fun setStartIcon(@DrawableRes icon: Int?) {
        // Treating 0 as absent lets callers pass an unset resource id straight through.
        if (icon != null && icon != 0) {
            startIconView.setImageResource(icon)
            startIconView.visibility = View.VISIBLE
        } else {
            startIconView.visibility = View.GONE
        }
    }

    fun setEndIcon(@DrawableRes icon: Int?) {
        if (icon != null && icon != 0) {
            endIconView.setImageResource(icon)
            endIconView.visibility = View.VISIBLE
        } else {
            endIconView.visibility = View.GONE
        }
    }

    fun setMessage(message: CharSequence?) {
        messageView.text = message ?: ""
        // The text is set to an empty string even when the view is hidden, so null and empty
        // messages both hide the view and leave no stale text.
        messageView.visibility = if (message?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

    fun setOnClickListener(listener: (() -> Unit)?) {
        this.clickListener = listener
    }

    fun setOnEndIconClickListener(listener: (() -> Unit)?) {
        this.endIconClickListener = listener
    }
}
