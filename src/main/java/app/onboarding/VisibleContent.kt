package app.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

/**
 * What an onboarding step shows under its text: a Lottie animation from a raw resource, or an
 * image.
 */
sealed interface VisibleContent {

    data class Animation(@RawRes val resId: Int) : VisibleContent

    data class Image(@DrawableRes val resId: Int) : VisibleContent
}
