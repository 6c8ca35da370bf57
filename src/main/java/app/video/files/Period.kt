/*
 * Time ranges the files list offers, each with its label string resource.
 */
package app.video.files

import com.jalberix.wialon_local_1504.R

enum class Period(
    val labelRes: Int
) {
    ALL(R.string.all),
    TODAY(R.string.today),
    YESTERDAY(R.string.yesterday),
    WEEK(R.string.week),
    MONTH(R.string.month)
}
