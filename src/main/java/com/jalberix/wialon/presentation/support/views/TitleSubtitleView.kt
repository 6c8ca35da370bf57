/*
 * Inflates view_title_subtitle into itself, takes the title once from the XML attributes and
 * exposes the subtitle as a read-write property backed by its text view.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.TitleSubtitleBinding
import com.jalberix.wialon_local_1504.R

/**
 * A settings row with a title over a subtitle, inflated from view_title_subtitle.
 */
class TitleSubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = TitleSubtitleBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TitleSubtitleView, 0, 0).apply {
            // Index 0 is the first attribute of the TitleSubtitleView styleable; if it is absent,
            // getString gives null.
            binding.titleTextView.text = getString(0)
            recycle()
        }
    }

    var subtitle: CharSequence?
        get() = binding.subtitleTextView.text
        set(value) {
            binding.subtitleTextView.text = value
        }
}
