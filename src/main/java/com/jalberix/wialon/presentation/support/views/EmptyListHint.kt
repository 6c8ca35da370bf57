/*
 * Shows an optional icon, title and message read from the EmptyListHint styleable attributes and
 * hides each part whose attribute is missing.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalberix.wialon_local_1504.R
import app.ui.binding.EmptyListHintBinding

class EmptyListHint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val binding = EmptyListHintBinding.inflate(LayoutInflater.from(context), this)

    init {
        // With null attrs the platform returns a TypedArray with no values, so all three parts are
        // hidden.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.EmptyListHint, 0, 0
        ).apply {
            // Indices of the attributes within R.styleable.EmptyListHint
            val icon = getDrawable(0)
            val title = getString(2)
            val message = getString(1)

            // Parts that are present keep whatever visibility the inflated layout gives them.
            icon?.let {
                binding.icon.setImageDrawable(icon)
            } ?: run {
                binding.icon.visibility = View.GONE
            }

            title?.let {
                binding.title.text = title
            } ?: run {
                binding.title.visibility = View.GONE
            }

            message?.let {
                binding.message.text = message
            } ?: run {
                binding.message.visibility = View.GONE
            }

            // The TypedArray goes back to the pool only after all values have been read.
            recycle()
        }
    }
}
