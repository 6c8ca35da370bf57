/*
 * A dropdown listing every TrackPlaybackSpeed value, an alias for TimelineZoom, with a check mark
 * on the current one. The caller owns visibility through expanded. Choosing an entry calls
 * onChangeTrackPlaybackSpeed and then onCollapse, while dismissing calls only onCollapse.
 */
package app.playback2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import com.jalberix.wialon_local_1504.R
import track.player.TimelineZoom as TrackPlaybackSpeed
import theme.AppTheme
import theme.bodyTextSize
import theme.lMinus

@Composable
internal fun TrackPlaybackSpeedMenu(
  expanded: Boolean,
  offset: DpOffset,
  trackPlaybackSpeed: TrackPlaybackSpeed,
  modifier: Modifier = Modifier,
  onCollapse: () -> Unit,
  onChangeTrackPlaybackSpeed: (TrackPlaybackSpeed) -> Unit,
) {
  DropdownMenu(
    expanded = expanded,
    onDismissRequest = { onCollapse() },
    modifier = modifier.background(AppTheme.colors.backgroundMainLevel0),
    offset = offset,
  ) {
    // Reversing the list puts the last-declared constant at the top; constants declared A, B, C
    // show as C, B, A.
    TrackPlaybackSpeed.values().toList().reversed()
      .forEach { speed ->
        DropdownMenuItem(
          onClick = {
            onChangeTrackPlaybackSpeed(speed)
            onCollapse()
          },
          contentPadding = menuPadding,
        ) {
          Row(
            Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // The label is the enum constant's name in lowercase, so renaming a constant changes
            // the text the user sees.
            Text(
              text = speed.name.lowercase(),
              color = AppTheme.colors.textAndIconAccent,
              fontSize = bodyTextSize,
            )
            // Enum identity comparison marks exactly one row, since trackPlaybackSpeed is always
            // one of values().
            if (speed == trackPlaybackSpeed) {
              Icon(
                painter = painterResource(R.drawable.ic_done),
                contentDescription = null,
                tint = AppTheme.colors.success,
              )
            }
          }
        }
      }
  }
}

/**
 * Only horizontal padding, which follows layout direction; vertical padding is left at zero.
 */
private val menuPadding = PaddingValues(start = lMinus, end = lMinus)
