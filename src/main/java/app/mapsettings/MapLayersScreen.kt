/*
 * Shows the map layers from the view model as a list of rows, each with a radio button, and keeps
 * the chosen one in local Compose state seeded from layerId. Tapping a row or its radio button
 * reports the layer to the view model through setOptionEnabled with isMultiple, then marks it
 * selected on screen. The system back gesture and the app bar's navigation icon both end in
 * onNavigateUp, and when the screen reaches ON_STOP the view model's refreshSettings is called.
 */
package app.mapsettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import com.jalberix.wialon_local_1504.R
import app.search.AppBar
import app.map.TileUrlProvider
import theme.AppStyles
import theme.AppTypography
import theme.DividerHeight
import theme.HorizontalPadding
import theme.ListItemHeight
import theme.SelectedControlColor
import theme.UnselectedControlColor

/**
 * Экран выбора слоя карты.
 *
 * Отображает список доступных слоёв с возможностью выбора.
 *
 * @param layerId ID текущего выбранного слоя
 * @param viewModel ViewModel настроек слоёв карты
 * @param onNavigateUp Callback для возврата назад
 * @param isMultiple Флаг, передаваемый во viewModel при выборе слоя
 */
@Composable
fun MapLayersScreen(
    layerId: Int,
    viewModel: BaseMapSettingsViewModel,
    onNavigateUp: () -> Unit,
    isMultiple: Boolean = false,
) {
    // The order of this list sets the order of the rows. An empty list leaves the column blank.
    val layers: List<Int> = viewModel.iconOptions
    // remember has no keys, so the initial value is computed only once while the screen stays in
    // composition. A later change to layerId does not reset the selection. After that, only taps
    // in this screen change it. For example, if resolveIconTitle(layerId) gives 2 and the layers
    // are 1, 2 and 3, the second row starts selected.
    val (selectedLayer, setSelectedLayer) = remember { mutableStateOf(viewModel.resolveIconTitle(layerId)) }

    // Handles the system back press instead of the default behaviour, so it ends in the same
    // callback as the app bar's navigation icon.
    BackHandler {
        onNavigateUp()
    }

    // Уведомляем viewModel об остановке экрана
    OnLifecycleEvent { _, event ->
        when (event) {
            // Only ON_STOP is acted on. Every other lifecycle event is ignored.
            Lifecycle.Event.ON_STOP -> viewModel.refreshSettings()
            else -> Unit
        }
    }

    // The Scaffold's padding is applied to the column so the rows start below the top bar.
    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.map_settings),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { onNavigateUp() },
            )
        },
        backgroundColor = AppStyles.colors.background,
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
        ) {
            // Each layer adds one row followed by a divider, so a divider also appears after the
            // last row.
            layers.forEach { layer ->
                Row(
                    modifier = Modifier
                        .background(AppStyles.colors.surface)
                        .fillMaxWidth()
                        .height(ListItemHeight)
                        .selectable(
                            selected = layer == selectedLayer,
                            onClick = {
                                viewModel.setOptionEnabled(layer, isMultiple)
                                setSelectedLayer(layer)
                            },
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label comes from the layer id and the current context's resources, not
                    // from the view model.
                    Text(
                        text = TileUrlProvider.getLayerName(layer, LocalContext.current.resources),
                        modifier = Modifier.padding(start = HorizontalPadding),
                        color = AppStyles.colors.textPrimary,
                        textAlign = TextAlign.Start,
                        style = AppTypography.body,
                    )
                    // This onClick repeats the row's selectable handler. Both notify the view
                    // model first and then update the local selection, so a tap on either target
                    // has the same effect.
                    RadioButton(
                        selected = layer == selectedLayer,
                        onClick = {
                            viewModel.setOptionEnabled(layer, isMultiple)
                            setSelectedLayer(layer)
                        },
                        modifier = Modifier.padding(end = HorizontalPadding),
                        colors = RadioButtonDefaults.colors(
                            selectedColor = SelectedControlColor,
                            unselectedColor = UnselectedControlColor,
                            disabledColor = AppStyles.colors.disabled,
                        ),
                    )
                }
                // Разделитель между строками
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(DividerHeight)
                        .background(AppStyles.colors.divider),
                )
            }
        }
    }
}
