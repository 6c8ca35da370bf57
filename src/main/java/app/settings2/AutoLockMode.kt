/*
 * Lists the auto-lock choices, each paired with the string resource that labels it in settings.
 */
package app.settings2

import androidx.annotation.StringRes
import com.jalberix.wialon_local_1504.R

enum class AutoLockMode(@StringRes val labelRes: Int) {
    DISABLED_WITH_CHARGING(R.string.settings_autolock_charging),
    DISABLED(R.string.settings_autolock_disabled),
    ENABLED(R.string.settings_autolock_enabled)
}
