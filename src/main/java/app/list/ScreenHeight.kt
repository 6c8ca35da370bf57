package app.list

import android.content.res.Resources

/** The height of the device screen in pixels. */
fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
