/*
 * Shows the currently selected event as a single EventCard in a full-width column whose height is
 * capped and which scrolls when the card is taller than the cap.
 */
package eventcard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.list.getScreenHeight
import track.player.pxToDp
import track.player.TrackPlayerUiState

@Composable
fun EventInfo(uiState: State<TrackPlayerUiState>, modifier: Modifier = Modifier) {
    // Screen height is converted from pixels to dp before subtracting; e.g. an 800dp-tall screen
    // gives a 500dp cap.
    val maxHeight = getScreenHeight().pxToDp() - 300.dp

    Column(modifier = modifier
        .heightIn(min = 0.dp, max = maxHeight)
        .verticalScroll(rememberScrollState())
        .fillMaxWidth()
    ) {
        // With no selected event the column stays empty and takes no height, since its minimum is
        // 0dp.
        uiState.value.selectedEvent?.let {
            EventCard(
                unitEventCardModel = UnitEventCardModel(it),
                unit = uiState.value.unit,
                time = uiState.value.serverTime
            )
        }
    }
}
