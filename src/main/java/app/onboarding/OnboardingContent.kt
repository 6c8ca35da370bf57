/*
 * One onboarding step: title and description string resources plus what is shown.
 */
package app.onboarding

import androidx.annotation.StringRes

data class OnboardingContent(
    @StringRes val title: Int,
    @StringRes val description: Int,
    val visibleContent: VisibleContent
)
