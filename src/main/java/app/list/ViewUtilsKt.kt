/*
 * Extension and top-level helpers for Android UI work: visibility changes and fades, debounced
 * clicks, text-change callbacks, phone links, keyboard control, system-bar setup for Conductor
 * controllers, unit conversion from the system display metrics, bitmap rendering, and a few device
 * queries. The helpers are independent calls with no required order. The only shared state is the
 * two screen-size values cached when the file's top-level properties are first initialized.
 */
package app.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.VectorDrawable
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.util.LinkifyCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * Read once and cached, so later changes to the system display metrics, such as rotation, are not
 * reflected in screenWidth or screenHeight.
 */
private val screenWidthPx = Resources.getSystem().displayMetrics.widthPixels
private val screenHeightPx = Resources.getSystem().displayMetrics.heightPixels

fun View.show() { visibility = View.VISIBLE }
fun View.hide() { visibility = View.GONE }
fun View.setInvisible() { visibility = View.INVISIBLE }

fun isLtr() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR

fun setViewsVisible(visible: Boolean, vararg views: View) = views.forEach { it.visibility = if (visible) View.VISIBLE else View.GONE }

/**
 * Each listener keeps its own lastClickedTime, which starts at 0. The time is taken again after
 * action runs, so the gap counts from the end of the action. With the 600 ms default and an action
 * finishing at 10,000 ms, a click at 10,500 is dropped and one at 10,600 fires.
 */
fun View.setOnDebouncedClickListener(delayInMs: Long = 600, action: (view: View) -> Any?) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickedTime = 0L
        override fun onClick(v: View) {
            val clickTime = SystemClock.elapsedRealtime()
            if (clickTime - lastClickedTime >= delayInMs) {
                action(v)
                lastClickedTime = SystemClock.elapsedRealtime()
            }
        }
    })
}

/**
 * getLocationOnScreen fills the array as [x, y]; every call allocates a new array.
 */
fun View.getScreenX() = intArrayOf(0, 0).also { this.getLocationOnScreen(it) }[0]
fun View.getScreenY() = intArrayOf(0, 0).also { this.getLocationOnScreen(it) }[1]
/**
 * Truncates toward zero: 1.5 dp at density 2.625 gives 3.9375, which becomes 3.
 */
fun dpToPx(dp: Float) = (dp * Resources.getSystem().displayMetrics.density).toInt()
fun dpToPxFloat(dp: Float) = dp * Resources.getSystem().displayMetrics.density

fun EditText.setOnAfterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // The whole current text is passed on. A null Editable would reach the callback as the
        // string "null" through Kotlin's nullable toString.
        override fun afterTextChanged(s: Editable?) { afterTextChanged.invoke(s.toString()) }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.setOnTextChanged(onTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Runs on every edit, before afterTextChanged, with the full text rather than only the
        // changed range.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { onTextChanged.invoke(s.toString()) }
        override fun afterTextChanged(s: Editable?) {}
    })
}

fun TextView.linkifyPhoneNumbers() {
    // Matches a plus sign followed by seven or more digits with no separators, such as
    // "+12345678". The "tel:" prefix turns the match into the link URL.
    LinkifyCompat.addLinks(this, Pattern.compile("\\+\\d{7,}"), "tel:")
}

fun TextView.enablePhoneLinks() {
    // The mask-based call runs first because it clears existing URL spans; phone links added by
    // the pattern call afterwards are kept.
    LinkifyCompat.addLinks(this, 1)
    this.linkifyPhoneNumbers()
}

/**
 * Also true when no layout exists yet, because a null layout text never equals the view's text.
 */
val TextView.hasStaleLayout: Boolean get() = this.layout?.text?.toString() != this.text.toString()

/**
 * Defaults to not attaching, so the parent only provides layout params for the inflated view.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * Below API 23 this does nothing, although the getter below reads the value on every level.
 */
fun Window.setLightStatusBars(isLight: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        WindowCompat.getInsetsController(this, this.decorView).isAppearanceLightStatusBars = isLight
    }
}

fun Window.getLightStatusBars(): Boolean? = WindowCompat.getInsetsController(this, this.decorView).isAppearanceLightStatusBars

fun hideKeyboard(activity: Activity?) {
    // The window token comes from the focused view, so with nothing focused there is nothing to
    // hide. Exceptions are printed, not rethrown.
    if (activity == null || activity.currentFocus == null) return
    try {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

fun toggleKeyboard(context: Context) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun showKeyboard(editText: EditText) {
    // Focus is requested first so that showSoftInput targets this view.
    editText.requestFocus()
    val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(editText, 0)
}

fun resolveColor(context: Context, @ColorRes colorResId: Int) = ResourcesCompat.getColor(context.resources, colorResId, null)

/**
 * Unlike resolveColor, this calls the framework's two-argument getColor directly instead of going
 * through ResourcesCompat.
 */
fun Context.getColorCompat(@ColorRes colorResId: Int) = resources.getColor(colorResId, null)

/**
 * Does nothing when the controller has no activity or window. view!! throws if the controller's
 * view has not been created. Keeps the status bar visible while hiding the navigation bar.
 */
fun Controller.configureSystemBars() {
    activity?.window?.let { window ->
        val controller = WindowInsetsControllerCompat(window, view!!).apply {
            show(WindowInsetsCompat.Type.systemBars())
            hide(WindowInsetsCompat.Type.navigationBars())
        }
        // Transient bars are shown by swipe
        controller.systemBarsBehavior = 2
    }
}

/**
 * Hides both the status and navigation bars.
 */
fun Controller.configureNavigationBar() {
    activity?.window?.let { window ->
        val controller = WindowInsetsControllerCompat(window, view!!).apply {
            hide(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.statusBars())
        }
        // Transient bars are shown by swipe
        controller.systemBarsBehavior = 2
    }
}

/**
 * Only shows all system bars; the appearance of status-bar icons is not changed.
 */
fun Controller.setStatusBarIconsStyle() {
    activity?.window?.let { window ->
        val controller = WindowInsetsControllerCompat(window, view!!)
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}

val screenHeight get() = screenHeightPx

val screenWidth get() = screenWidthPx

fun getDimensionPx(context: Context, @DimenRes dimenId: Int) = context.resources.getDimensionPixelSize(dimenId)

/**
 * Only the first character of the manufacturer is uppercased, so "acme" and "X1" give "Acme X1".
 */
fun getDeviceName(): String = Build.MANUFACTURER.replaceFirstChar { it.uppercaseChar() } + " " + Build.MODEL

fun isCharging(context: Context): Boolean {
    val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // Registering a null receiver returns the current sticky battery broadcast without keeping a
    // receiver registered; !! throws if none is available.
    val batteryStatus: Intent = ContextCompat.registerReceiver(context, null, filter, ContextCompat.RECEIVER_NOT_EXPORTED)!!
    val chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
    // A missing extra reads as -1 and gives false. Plug types other than AC and USB also give
    // false.
    return chargingStatus == BatteryManager.BATTERY_PLUGGED_AC || chargingStatus == BatteryManager.BATTERY_PLUGGED_USB
}

fun spToPx(sp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)

/**
 * Uses the default locale's grouping and decimal marks, so 1234567 becomes "1,234,567" under US
 * English.
 */
fun Number.format(): String = NumberFormat.getInstance(Locale.getDefault()).format(this)

fun createOutlinedTextBitmap(text: String, density: Float, mainColor: Int, outlineColor: Int = Color.WHITE): Bitmap {
    val textPaint = Paint().apply {
        // Rounded down to whole pixels, so density 2.625 gives 36.75, then 36.
        textSize = (14 * density).toInt().toFloat()
        color = mainColor
        // Weight 500 with no italic; this three-argument overload exists only from API 28 onward.
        typeface = Typeface.create(Typeface.SANS_SERIF, 500, false)
        isAntiAlias = true
        textAlign = Paint.Align.LEFT
    }
    val strokePaint = Paint().apply {
        textSize = textPaint.textSize
        style = Paint.Style.STROKE
        strokeWidth = dpToPxFloat(1.5f)
        color = outlineColor
        isAntiAlias = true
        typeface = textPaint.typeface
        textAlign = Paint.Align.LEFT
    }
    // Adds 8 px of padding plus 0.5 so truncation rounds. Because the baseline equals the rounded
    // ascent, glyph tops sit at y 0 and all padding ends up on the right and bottom.
    val width = (strokePaint.measureText(text) + 8f + 0.5f).toInt()
    val baseline = (-strokePaint.ascent() + 0.5f).toInt().toFloat()
    val height = (strokePaint.descent() + baseline + 8f + 0.5f).toInt()
    // A zero size is raised to 1 because createBitmap rejects zero dimensions.
    val bitmap = Bitmap.createBitmap(if (width == 0) 1 else width, if (height == 0) 1 else height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).run {
        // The stroke is drawn first so the filled text covers the inner half of the outline.
        drawText(text, 0f, baseline, strokePaint)
        drawText(text, 0f, baseline, textPaint)
    }
    return bitmap
}

fun drawableToBitmap(context: Context, @DrawableRes drawableId: Int): Bitmap {
    // A drawable that is not a VectorDrawable fails the cast. The bitmap takes the drawable's
    // intrinsic size.
    val drawable = ContextCompat.getDrawable(context, drawableId) as VectorDrawable
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun getWindowHeight(context: Context): Int {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // API 30 and later read the current window's bounds; older levels fall back to the default
    // display's size.
    return if (Build.VERSION.SDK_INT >= 30) {
        windowManager.currentWindowMetrics.bounds.height()
    } else {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        size.y
    }
}

/**
 * Keeps each separator as its own element and drops empty pieces. "a,b,,c" splits into [a, b, "",
 * c], interleaves to [a, ",", b, ",", "", ",", c, ","], drops the trailing separator, then filters
 * out the empty piece to give [a, ",", b, ",", ",", c].
 */
fun String.splitNonEmpty(str: String) = this.split(str).flatMap { listOf(it, str) }.dropLast(1).filter { it.isNotEmpty() }

fun View.fadeOut(duration: Long) {
    animate().apply {
        interpolator = LinearInterpolator()
        setDuration(duration)
        alpha(0f)
        // The view ends INVISIBLE and keeps its layout space, with alpha left at 0.
        withEndAction { setInvisible() }
    }.start()
}

fun View.fadeIn(duration: Long) {
    // Alpha is reset to 0 before showing so the view does not appear at a leftover alpha, such as
    // after fadeOut.
    alpha = 0f
    show()
    animate().apply {
        interpolator = LinearInterpolator()
        setDuration(duration)
        alpha(1f)
    }.start()
}
