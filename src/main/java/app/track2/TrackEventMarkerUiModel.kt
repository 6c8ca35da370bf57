/*
 * Pairs a label resource and an icon resource with the marker that a list row represents.
 */
package app.track2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class TrackEventMarkerUiModel(@StringRes val stringResource: Int,
                                   @DrawableRes val drawableResource: Int,
                                   val marker: TrackEventMarker)
