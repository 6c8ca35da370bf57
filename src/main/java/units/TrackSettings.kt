package units

import android.content.Context
import app.model.UnitModel
import com.jalberix.wialon_local_1504.R

/**
 * The distance text that track point addresses use ("km from" or "mi from"): measure systems 0
 * and 3 are metric.
 */
fun UnitModel.toTrackSettings(context: Context): String =
    context.getString(if (measureSystem == 0 || measureSystem == 3) R.string.km_from else R.string.mi_from)
