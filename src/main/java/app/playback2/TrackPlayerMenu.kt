/*
 * Shows the track player's dropdown menu with tutorial, legend and all-events entries, plus a
 * report entry only while ViewState.isRouteSelectedAndTracksVisible is true. The caller owns the
 * expanded flag and closes the menu through onCollapse, which runs both on dismiss and after every
 * item click. The tutorial, legend and report rows take their content lambdas from
 * TrackPlayerMenuSingletons. The all-events row is built here because it shows the count passed in
 * by the caller.
 */
package app.playback2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.prefs.ViewState
import com.jalberix.wialon_local_1504.R
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme

/**
 * Every item uses this padding. Only start and end are set, so top and bottom default to zero.
 */
@Suppress("MagicNumber")
private val menuPadding: PaddingValues = PaddingValues(
    start = AppColors.padding,
    end = AppColors.padding,
)

/**
 * The menu is stateless: it never changes expanded itself, so onCollapse must set the caller's
 * flag to false or the menu stays open.
 */
@Suppress("LongParameterList")
@Composable
fun TrackPlayerMenu(
    count: Int,
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onCollapse: () -> Unit,
    onTutorial: () -> Unit,
    onLegend: () -> Unit,
    onExecuteReport: () -> Unit,
    onAllEvents: () -> Unit,
) {
    // A tap outside or a back press calls onCollapse directly, with no item action.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onCollapse,
        modifier = modifier.background(color = AppTheme.colors.springWood),
    ) {
        dropdownContent(
            onTutorial = onTutorial,
            onCollapse = onCollapse,
            onLegend = onLegend,
            onExecuteReport = onExecuteReport,
            onAllEvents = onAllEvents,
            count = count,
        )
    }
}

@Suppress("LongParameterList")
@Composable
private fun ColumnScope.dropdownContent(
    onTutorial: () -> Unit,
    onCollapse: () -> Unit,
    onLegend: () -> Unit,
    onExecuteReport: () -> Unit,
    onAllEvents: () -> Unit,
    count: Int,
) {
    DropdownMenuItem(
        onClick = { onTutorialItemClick(onTutorial, onCollapse) },
        contentPadding = menuPadding,
        content = TrackPlayerMenuSingletons.tutorialItem,
    )

    DropdownMenuItem(
        onClick = { onLegendItemClick(onLegend, onCollapse) },
        contentPadding = menuPadding,
        content = TrackPlayerMenuSingletons.legendItem,
    )
    // The condition is read while composing, so the report item is either composed in full or left
    // out of the menu.
    if (ViewState.isRouteSelectedAndTracksVisible) {
        DropdownMenuItem(
            onClick = { onExecuteReportItemClick(onExecuteReport, onCollapse) },
            contentPadding = menuPadding,
            content = TrackPlayerMenuSingletons.executeReportItem,
        )
    }
    // An inline lambda is used because the content captures count, so it cannot be one of the
    // fixed lambda values.
    DropdownMenuItem(
        onClick = { onAllEventsItemClick(onAllEvents, onCollapse) },
        contentPadding = menuPadding,
        content = { allEventsMenuItem(count) },
    )
}

@Composable
private fun RowScope.allEventsMenuItem(count: Int) {
    val primaryTint = AppTheme.colors.monochrome.black85
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_all_events),
            contentDescription = null,
            tint = primaryTint,
        )
        AppSpacer(height = AppColors.spacing)
        // With count = 5 the label is the all_events string followed by " (5)". A count of 0 still
        // shows " (0)".
        Text(
            text = stringResource(R.string.all_events) + " (" + count + ")",
            color = AppTheme.colors.text,
            fontSize = AppColors.textSize,
        )
    }
}

/**
 * Each click helper runs the action first and then onCollapse. If the action throws, onCollapse is
 * not reached.
 */
private fun onTutorialItemClick(onTutorial: () -> Unit, onCollapse: () -> Unit) {
    onTutorial()
    onCollapse()
}

private fun onLegendItemClick(onLegend: () -> Unit, onCollapse: () -> Unit) {
    onLegend()
    onCollapse()
}

private fun onExecuteReportItemClick(onExecuteReport: () -> Unit, onCollapse: () -> Unit) {
    onExecuteReport()
    onCollapse()
}

private fun onAllEventsItemClick(onAllEvents: () -> Unit, onCollapse: () -> Unit) {
    onAllEvents()
    onCollapse()
}
