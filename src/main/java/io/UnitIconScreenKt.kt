/*
 * Builds the Compose screen for picking a unit's icon. It shows the current icon, then a grid of
 * icons from uiState.iconsModel. Tapping a cell stores its index and model in local remembered
 * state. An icon without a color option is applied at once through a ChangeIcon event. Otherwise a
 * ColorPicker opens inside that cell, and its callback sends the event and clears the selection.
 * Every icon URL is built as host + icon name + "?sid=" + sid; for example, host "H", icon "car"
 * and sid "S" give "Hcar?sid=S".
 */
package io

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalberix.wialon.domain.entities.UnitIconModel
import com.jalberix.wialon_local_1504.R
import app.unitedit.UnitEditEvent
import app.unitedit.UnitEditUiState
import app.list.dpToPxFloat
import app.search.AppBar
import app.image.GlideImageView
import theme.AppTheme
import theme.AppTypography
import theme.defaultIcon
import theme.iconCellSize
import theme.iconSize
import theme.spacingLg
import theme.spacingMd
import theme.spacingSm
import theme.spacingXs

@Composable
fun UnitIconScreen(
    uiState: UnitEditUiState,
    handleUiEvent: (UnitEditEvent) -> Unit,
    navigateBack: () -> Unit
) {
    // The system back gesture does the same as the toolbar's navigation click, so both leave the
    // screen through navigateBack.
    BackHandler {
        navigateBack()
    }

    // Keyed on Unit, so DismissEvent is sent once when the screen first enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(UnitEditEvent.DismissEvent)
    }

    Scaffold(
        backgroundColor = AppTheme.colors.background,
        topBar = {
            AppBar(
                uiState.unitName,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = {
                    navigateBack()
                }
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier.padding(paddingValues)
            ) {
                Text(
                    text = stringResource(R.string.current_unit_icon),
                    modifier = Modifier
                        .padding(
                            top = spacingLg,
                            bottom = spacingSm,
                            start = spacingMd
                        ),
                    color = AppTheme.colors.text,
                    textAlign = TextAlign.Center,
                    style = AppTypography.sectionTitle
                )
                // Shows uiState.unitIcon, the icon currently applied, above the grid of choices.
                UnitIconField(
                    uiState = uiState,
                    color = AppTheme.colors.outline
                )
                Text(
                    text = stringResource(R.string.choose_unit_icon),
                    modifier = Modifier
                        .padding(
                            top = spacingLg,
                            bottom = spacingSm,
                            start = spacingMd
                        ),
                    color = AppTheme.colors.text,
                    textAlign = TextAlign.Center,
                    style = AppTypography.sectionTitle
                )

                // Both values are remembered, so they survive recomposition but reset when the
                // screen leaves composition. Highlighting and the picker check only selectedIndex,
                // with -1 meaning no cell is selected.
                var selectedIcon by remember { mutableStateOf(UnitIconModel("")) }
                var selectedIndex by remember { mutableStateOf(-1) }
                LazyVerticalGrid(
                    modifier = Modifier
                        .weight(1f)
                        .background(AppTheme.colors.surface)
                        .padding(
                            horizontal = spacingMd,
                            vertical = spacingXs
                        )
                        // a click outside the icons clears the selected icon
                        .clickable {
                            // Resets both values together, so the icon model and the index never
                            // point at different cells.
                            selectedIcon = UnitIconModel("")
                            selectedIndex = -1
                        },
                    columns = GridCells.Adaptive(iconCellSize)
                ) {
                    // If icons is null, no items are added and the grid stays empty. Inside this
                    // branch iconsModel is read without null checks.
                    if (uiState.iconsModel?.icons != null) {
                        // The loop index is both the grid position and the key into icons; the
                        // click handler and ColorPicker read the model back through it.
                        items(uiState.iconsModel.icons.size) { index ->
                            Column(
                                modifier = Modifier
                                    .height(iconCellSize)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(
                                        onClick = {
                                            selectedIndex = index
                                            selectedIcon = uiState.iconsModel.icons[index]
                                            if (!selectedIcon.hasColorOption()) {
                                                // A null isRotatable is passed as false. The URL is
                                                // built the same way as in IconImageView, so the
                                                // applied URL matches the preview shown in the cell.
                                                onUiEventChangeIcon(
                                                    handleUiEvent,
                                                    uiState.iconsModel.host + selectedIcon.defaultIcon + "?sid=" + uiState.iconsModel.sid,
                                                    selectedIcon.defaultIcon,
                                                    selectedIcon.isRotatable ?: false
                                                )
                                            }
                                        }
                                    )
                                    .background(
                                        if (selectedIndex == index)
                                            defaultIcon
                                        else
                                            AppTheme.colors.surface,
                                        RoundedCornerShape(8.dp)
                                    ),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Every cell draws the icon's defaultIcon image, whichever color
                                // is later picked.
                                IconImageView(
                                    model = uiState.iconsModel.icons[index],
                                    host = uiState.iconsModel.host,
                                    sid = uiState.iconsModel.sid
                                )
                                // Only the selected cell hosts a ColorPicker. Setting
                                // selectedIndex to -1 in its callback removes the picker on the
                                // next recomposition, while selectedIcon keeps its last value. A
                                // tap on an icon with a color option only opens this picker; no
                                // event is sent until the picker's callback fires.
                                if (index == selectedIndex) {
                                    ColorPicker(
                                        iconModel = selectedIcon,
                                        onIconSelected = { iconName, isRotation ->
                                            handleUiEvent(
                                                UnitEditEvent.ChangeIcon(
                                                    url = uiState.iconsModel.host + iconName + "?sid=" + uiState.iconsModel.sid,
                                                    iconName = iconName!!,
                                                    isIconRotated = isRotation
                                                )
                                            )
                                            selectedIndex = -1
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
                // Adds space equal to the navigation bar inset, so the bottom row of the grid is
                // not drawn under the system navigation bar.
                Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
            }
        }
    )

}

/**
 * Wraps the plain arguments into a ChangeIcon event and passes it to handleUiEvent. It is used for
 * icons applied straight from a tap, without the color picker.
 */
private fun onUiEventChangeIcon(
    handleUiEvent: (UnitEditEvent) -> Unit,
    icon: String,
    newIcon: String,
    rotation: Boolean
) {
    handleUiEvent(
        UnitEditEvent.ChangeIcon(
            url = icon,
            iconName = newIcon,
            isIconRotated = rotation
        )
    )
}

/**
 * Draws the current icon in a full-width surface strip at iconSize, with a circle behind it.
 */
@Composable
private fun UnitIconField(
    uiState: UnitEditUiState,
    color: Color
) {
    Column(
        modifier = Modifier
            .background(AppTheme.colors.surface)
            .fillMaxWidth()
            .padding(
                horizontal = spacingMd,
                vertical = spacingSm
            )
    ) {
        val iconBackground = AppTheme.colors.background
        GlideImageView(
            iconUrl = uiState.unitIcon,
            modifier = Modifier
                .height(iconSize)
                .width(iconSize)
                .padding(
                    start = spacingSm,
                    end = spacingSm
                )
                // ring in the given color around a filled circle behind the icon
                .drawBehind {
                    // The outer circle's radius is 0.5 larger than the inner one in the units
                    // dpToPxFloat takes (22.5 vs 22.0). The inner circle is drawn second and
                    // covers the rest, so only a thin ring in the outline color shows. Swapping
                    // the two calls would hide the ring.
                    drawCircle(color = color, radius = dpToPxFloat(22.5f))
                    drawCircle(color = iconBackground, radius = dpToPxFloat(22.0f))
                }
        )
    }
}

/**
 * Renders one icon of the grid from its model, the server host and the sid.
 */
@Composable
private fun IconImageView(
    model: UnitIconModel,
    host: String,
    sid: String,
    onClick: ((UnitIconModel) -> Unit)? = null
) {
    // The image always loads the model's defaultIcon, using the same URL format as the screen's
    // click handler.
    val url = host + model.defaultIcon + "?sid=" + sid

    val modifier = Modifier
        .padding(
            vertical = spacingSm,
            horizontal = spacingSm
        )
        .apply {
            if (onClick != null) {
                clickable {
                    onClick.invoke(model)
                }
            }
        }
    // The image gets the padding built above. Size and layout in the grid come from the parent
    // cell.
    GlideImageView(
        iconUrl = url,
        modifier = modifier
    )

}
