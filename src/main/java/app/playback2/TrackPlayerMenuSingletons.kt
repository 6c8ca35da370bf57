/*
 * Holds the fixed content of the tutorial, legend and report menu rows as lambda values, created
 * once when the object is first used. Because of this, TrackPlayerMenu passes the same instances
 * to DropdownMenuItem on every recomposition. Each private builder draws a full-width Row with a
 * tinted icon, an AppSpacer and a themed text label. The builders differ only in their drawable
 * and string resource. A preview renders the whole TrackPlayerMenu with no-op callbacks.
 */
package app.playback2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.jalberix.wialon_local_1504.R
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme

@Suppress("MagicNumber")
object TrackPlayerMenuSingletons {
    /**
     * The values are typed as RowScope receivers to match DropdownMenuItem's content parameter, so
     * they can be passed in without wrapping.
     */
    val tutorialItem: @Composable RowScope.() -> Unit = { tutorialMenuItem() }
    val legendItem: @Composable RowScope.() -> Unit = { legendMenuItem() }
    val executeReportItem: @Composable RowScope.() -> Unit = { executeReportMenuItem() }

    @Composable
    private fun RowScope.executeReportMenuItem() {
        // The tint is read from AppTheme while composing, so it follows the current theme colors.
        // The other two builders use the same shade.
        val primaryTint = AppTheme.colors.monochrome.black85
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services skip the icon and rely on the
            // text label beside it.
            Icon(
                painter = painterResource(R.drawable.ic_execute_report),
                contentDescription = null,
                tint = primaryTint,
            )
            // The spacer separates the icon from the label, and the Row's CenterVertically
            // alignment keeps both on one centre line.
            AppSpacer(height = AppColors.spacing)
            Text(
                text = stringResource(R.string.build_report),
                color = AppTheme.colors.text,
                fontSize = AppColors.textSize,
            )
        }
    }

    @Composable
    private fun RowScope.legendMenuItem() {
        val primaryTint = AppTheme.colors.monochrome.black85
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_legend),
                contentDescription = null,
                tint = primaryTint,
            )
            AppSpacer(height = AppColors.spacing)
            Text(
                text = stringResource(R.string.legend),
                color = AppTheme.colors.text,
                fontSize = AppColors.textSize,
            )
        }
    }

    @Composable
    private fun RowScope.tutorialMenuItem() {
        val primaryTint = AppTheme.colors.monochrome.black85
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_tutorial),
                contentDescription = null,
                tint = primaryTint,
            )
            AppSpacer(height = AppColors.spacing)
            Text(
                text = stringResource(R.string.tutorial),
                color = AppTheme.colors.text,
                fontSize = AppColors.textSize,
            )
        }
    }

    /**
     * expanded is false here, so the DropdownMenu popup is not shown. To see the items, including
     * "(5)" on the all-events row, the flag must be true.
     */
    @Preview
    @Composable
    private fun previewMenu() {
        TrackPlayerMenu(
            count = 5,
            expanded = false,
            onCollapse = { },
            onTutorial = { },
            onLegend = { },
            onExecuteReport = { },
            onAllEvents = { },
        )
    }
}
