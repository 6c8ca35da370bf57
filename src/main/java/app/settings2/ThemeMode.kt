/*
 * Lists the theme choices, each paired with the string resource used as its label.
 */
package app.settings2

import androidx.annotation.StringRes
import com.jalberix.wialon_local_1504.R

enum class ThemeMode(@StringRes val labelRes: Int) {
    SYSTEM(R.string.settings_theme_mode_system),
    LIGHT(R.string.settings_theme_mode_light),
    DARK(R.string.settings_theme_mode_dark)
}
