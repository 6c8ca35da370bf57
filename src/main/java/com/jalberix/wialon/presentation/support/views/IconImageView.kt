/*
 * Loads a round icon through Glide. The source string is split at "?sid=" into a leading part and
 * a ticket, which together with screen density form a SessionCacheKey. Setting iconUrl starts a
 * load with the default car drawable as placeholder.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.list.SessionCacheKey
import app.list.dpToPx
import com.bumptech.glide.Glide
import com.jalberix.wialon_local_1504.R

class IconImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var iconUrl: String? = null
        set(value) {
            // loadIcon runs before the field is updated because it returns early when the source
            // equals iconUrl; assigning the same value again does nothing.
            loadIcon(value, R.drawable.ic_car_default)
            field = value
        }

    fun loadIcon(source: String?, defaultImage: Int, size: Int = dpToPx(30f)) {
        if (source == iconUrl) return
        val urlAndTicket = source?.split("?sid=")
        val userSid = urlAndTicket?.get(0)
        // The ticket is empty unless the split yields exactly two parts.
        val ticket = if (urlAndTicket != null && urlAndTicket.size == 2) {
            urlAndTicket[1]
        } else {
            ""
        }
        // A leading part that is the literal text "null" shows the default image without calling
        // Glide.
        if (userSid == "null") {
            setImageResource(defaultImage)
            return
        }
        try {
            Glide.with(context)
                    .load(SessionCacheKey(userSid ?: "", ticket, context.resources.displayMetrics.density))
                    .override(size, size)
                    .placeholder(defaultImage)
                    .circleCrop()
                    .into(this)
        } catch (e: Exception) {
            // Exceptions thrown while starting the load are printed, and the current image stays.
            e.printStackTrace()
        }
    }
}
