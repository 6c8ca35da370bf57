package app.list

import android.content.Context
import androidx.annotation.ColorRes

/** The colour of a colour resource, for setTextColor and the like. */
fun Context.loadFont(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

/** Same as [Context.loadFont], for callers that pass the context as an argument. */
@JvmName("loadFontOf")
fun loadFont(context: Context, @ColorRes colorRes: Int): Int = context.getColorCompat(colorRes)
