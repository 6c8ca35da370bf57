package start

import android.view.View
import android.widget.TextView
import com.jalberix.wialon_local_1504.R

/** The texts the message banner over the screens shows now (its error, success or no-connection message). */
fun StartedApp.shownMessages(): List<String> {
    val banner = activity.findViewById<View>(R.id.loadingErrorContainer)!!
    return listOf(R.id.errorTextView, R.id.errorSuccessTextView, R.id.noConnectionTextView)
        .map { banner.findViewById<TextView>(it)!! }.filter { it.isShown }.map { it.text.toString() }
}
