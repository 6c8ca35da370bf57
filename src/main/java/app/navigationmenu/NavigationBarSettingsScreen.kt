/*
 * Draws the navigation bar settings screen, where menu items are reordered and hidden items are
 * listed below a section divider. Item data comes in only through uiState, and every user action
 * leaves as a NavigationMenuUiEvent passed to handleUiEvent. Load is sent on entry, Move on each
 * drag, and Save just before the screen pops itself off the back stack. The only state kept here
 * is whether the reorder dialog is open, and that flag is remembered inside the Scaffold content.
 */
package app.navigationmenu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import ui.AlertConfig
import reorderable.ReorderAlertDialog
import reorderable.ReorderableLazyColumn
import app.search.AppBar
import app.ui.divider.AppTextDivider
import app.ui.spacer.VerticalSpacer
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.bodyTextSize
import theme.contentPadding
import theme.sectionSpacing
import theme.titleSpacing

@Composable
internal fun NavigationBarSettingsScreen(
    navController: NavController,
    uiState: NavigationBarSettingsUiState,
    handleUiEvent: (NavigationMenuUiEvent) -> Unit,
) {
    // Remembered so the Scaffold keeps the same state object across recompositions.
    val scaffoldState = rememberScaffoldState()
    // Keyed on Unit, so Load is sent once when the screen enters composition, not on each
    // recomposition caused by a new uiState.
    LaunchedEffect(Unit) {
        handleUiEvent(NavigationMenuUiEvent.Load)
    }
    // In the top bar, Save is handed to handleUiEvent before popBackStack runs, so the save
    // request goes out before navigation leaves this screen.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                title = stringResource(R.string.navigation_menu_header_title),
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavigationClick = {
                    handleUiEvent(NavigationMenuUiEvent.Save)
                    navController.popBackStack()
                }
            )
        },
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        val openAlertDialog = remember { mutableStateOf(false) }
        // The dialog receives the MutableState holder itself, not its value, so it can read and
        // write the same flag that the item click sets.
        if (openAlertDialog.value) {
            ReorderAlertDialog(openAlertDialog)
        }
        // Applying paddingValues keeps the list below the top bar that the Scaffold reserves space
        // for.
        Column(
            modifier = Modifier.padding(paddingValues)
        ) {
            VerticalSpacer(height = sectionSpacing)
            AppTextDivider(text = stringResource(R.string.navigation_menu_tabbar_section_title))
            // Move carries the from and to indices unchanged. This screen keeps no copy of the
            // order, so the items it shows always come from uiState.navigationMenuItems.
            ReorderableLazyColumn(
                items = uiState.navigationMenuItems,
                onMove = { from: Int, to: Int ->
                    handleUiEvent(
                        NavigationMenuUiEvent.Move(
                            from,
                            to
                        )
                    )
                },
                onClick = {
                    if (AlertConfig.isAvailable) {
                        // A tap on an item opens the dialog only when AlertConfig.isAvailable
                        // is true; otherwise no dialog appears.
                        openAlertDialog.value = true
                    }
                },
                divider = {
                    Column {
                        // Everything in the divider slot forms the hidden section: a header, a
                        // placeholder when nothing is hidden, and an info line.
                        VerticalSpacer(height = sectionSpacing)
                        val hiddenTitle = stringResource(R.string.navigation_menu_hidden_section_title)
                        AppTextDivider(text = hiddenTitle)
                        VerticalSpacer(height = titleSpacing)

                        // Only the count of hidden items is used here, to toggle the placeholder.
                        // For example, items with visible true and false give one hidden item, so
                        // the placeholder stays collapsed. The filter is recomputed on every
                        // recomposition with the current uiState.
                        val hiddenMenuItems = uiState.navigationMenuItems.filter { !it.visible }
                        // Placeholder shown while no item is hidden
                        AnimatedVisibility(visible = hiddenMenuItems.isEmpty()) {
                            // The theme colour is read here because AppTheme.colors is read in
                            // composition, while the drawBehind lambda runs in the draw phase.
                            val outlineColor = AppTheme.colors.divider
                            // Modifier order matters here. The padding comes before the
                            // background, so the surface fill and the dashed outline are inset by
                            // contentPadding. The clip comes after drawBehind, so it shapes only
                            // the Text content, not the outline.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = contentPadding,
                                        end = contentPadding
                                    )
                                    .background(AppTheme.colors.surface)
                                    .drawBehind {
                                        // Dashed rounded outline around the placeholder
                                        val stroke = Stroke(
                                            width = 4f,
                                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(15f, 15f), 0f)
                                        )
                                        // The corner radius is converted with the draw scope's
                                        // density so it matches the 5.dp clip shape. The stroke
                                        // width and dash lengths above are raw pixels and do not
                                        // scale with density.
                                        val radius = 5.dp.toPx()
                                        drawRoundRect(
                                            color = outlineColor,
                                            cornerRadius = CornerRadius(radius, radius),
                                            style = stroke
                                        )
                                    }
                                    .clip(RoundedCornerShape(5.dp)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.navigation_menu_hidden_section_placeholder_title),
                                    modifier = Modifier.padding(contentPadding),
                                    color = AppTheme.colors.secondaryText,
                                    fontSize = bodyTextSize,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }

                        // The info divider shows whether or not the placeholder is visible.
                        val hiddenInfo = stringResource(R.string.navigation_menu_hidden_section_info)
                        AppTextDivider(text = hiddenInfo)
                    }
                }
            )
        }
    }
}

@Preview
@Composable
private fun NavigationBarSettingsScreenPreview() {
    // With the default empty state the filtered list is empty, so the preview shows the dashed
    // placeholder. The empty handler ignores Load, Move and Save.
    val navController = rememberNavController()
    NavigationBarSettingsScreen(
        navController = navController,
        uiState = NavigationBarSettingsUiState(),
        handleUiEvent = {},
    )
}
