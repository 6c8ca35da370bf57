/*
 * Renders the track player's events from TrackPlayerUiState as a lazy list split into groups, each
 * under a sticky header drawn by DividerCard, and reports a tapped event through the callback. The
 * grouping is recomputed from eventsToShow on each recomposition, and unit and serverTime come
 * from the same state. When there are no events, a hint box is shown over the empty area.
 */
package eventcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.component.EmptyListHintBox
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.AppTypography
import theme.defaultHorizontalPadding
import track.player.TrackPlayerUiState

@Composable
fun AllEventsScreen(uiState: State<TrackPlayerUiState>, onEventSelected:(UnitEvent) -> Unit) {
    // groupBy keeps keys in order of first appearance, so groups follow eventsToShow, and events
    // with the same header merge into one group even when not adjacent; e.g. headers A, B, A give
    // group A with two events, then B with one.
    val groupedEvents = uiState.value.eventsToShow.groupBy { it.header }

    Scaffold(
        scaffoldState = rememberScaffoldState(),
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                LazyColumn {
                    // Each group emits one sticky header followed by its items, so the header
                    // stays pinned at the top while that group's items scroll past.
                    groupedEvents.forEach { (header, eventsList) ->
                        stickyHeader(contentType = CONTENT_TYPE_STICKY) {
                            // An empty header still takes a sticky slot but draws nothing, so
                            // those events appear without a divider.
                            if (header.isNotEmpty()) {
                                DividerCard(header)
                            }
                        }
                        // Each card shows at most three lines and passes the clicked event
                        // straight to onEventSelected.
                        items(eventsList) { group ->
                            EventCard(group, uiState.value.unit, uiState.value.serverTime, maxLines = 3,
                                onClick = {
                                    onEventSelected(it)
                                }
                            )
                        }
                    }
                }
            }
            if (uiState.value.eventsToShow.isEmpty()) {
                // Placed after the Column in the same content slot, so it is drawn over the list
                // area only when there are no events.
                EmptyListHintBox(stringResource(id = R.string.no_events_registered))
            }
        }
    )
}

/**
 * Full-width 28dp bar with the divider background, its text vertically centred and padded by the
 * shared horizontal padding.
 */
@Composable
fun DividerCard(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .background(AppTheme.colors.dividerBackground)
            .padding(horizontal = defaultHorizontalPadding)
    ) {
        Text(
            text,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = AppTheme.colors.secondaryText,
            style = AppTypography.dividerText
        )
    }
}

/**
 * One contentType shared by all sticky headers, so the lazy list can reuse header compositions
 * between groups.
 */
private const val CONTENT_TYPE_STICKY = "sticky"
