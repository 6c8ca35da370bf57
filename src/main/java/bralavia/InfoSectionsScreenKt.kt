/*
 * Shows a settings list of info sections, each with a switch that shows or hides that section.
 * InfoSectionsScreen asks the view model to load sections, collects its state flow into a lazy
 * list, and listens to its event flow for navigating back. Each row keeps a remembered switch
 * state seeded from its item. A toggle writes the new value to that state and to the item itself,
 * then passes the item to setInfoSection. Row titles come from mapping the item's type string to a
 * string resource.
 */
package bralavia

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.jalberix.wialon.data.model.InfoSectionType
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon_local_1504.R
import app.search.AppBar
import bralavia.InfoSectionsViewModel.Event2.NavigateToPreviousScreen
import kotlinx.coroutines.flow.collectLatest
import theme.AppTheme
import theme.AppTypography
import theme.dividerHeight
import theme.spacingMedium
import theme.spacingSmall
import theme.switchUncheckedThumb

/**
 * Draws one section row, with the title on the left and the switch on the right, followed by a
 * thin full-width divider.
 */
@Composable
private fun InfoSectionItemRow(
    item: InfoSectionItem,
    onVisibilityChanged: (InfoSectionItem) -> Unit
) {
    Row(
        modifier = Modifier
            .background(AppTheme.colors.surface)
            .fillMaxWidth()
            .padding(horizontal = spacingMedium),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title is resolved through the current composition's context, so an unknown type
        // throws while this row is being composed.
        Text(
            text = getSectionTitle(LocalContext.current, item.type),
            color = AppTheme.colors.textPrimary,
            textAlign = TextAlign.Start,
            style = AppTypography.body
        )
        // The state is remembered without a key, so it takes item.isVisible only when the row
        // first enters composition. A later change to the item's flag does not reset the switch.
        val isVisible = remember { mutableStateOf(item.isVisible) }
        Switch(
            checked = isVisible.value,
            onCheckedChange = { visible -> updateItemVisibility(isVisible, item, onVisibilityChanged, visible) },
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppTheme.colors.accent,
                checkedTrackColor = AppTheme.colors.accent,
                uncheckedThumbColor = switchUncheckedThumb,
                uncheckedTrackColor = AppTheme.colors.textPrimary
            )
        )
    }
    // The divider sits outside the Row, so it spans the full width without the row's horizontal
    // padding.
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(dividerHeight)
            .background(AppTheme.colors.divider)
    )
}

/**
 * Updates the local state first so the switch redraws. It then sets the flag on the same item
 * instance held in the view model's list, so the callback receives that mutated object rather than
 * a copy.
 */
private fun updateItemVisibility(
    isVisible: MutableState<Boolean>,
    item: InfoSectionItem,
    onVisibilityChanged: (InfoSectionItem) -> Unit,
    visible: Boolean
) {
    isVisible.value = visible
    item.isVisible = visible
    onVisibilityChanged(item)
}

@Composable
fun InfoSectionsScreen(
    navigateBack: () -> Unit,
    viewModel: InfoSectionsBaseViewModel
) {
    // This call is in the composable body, so it runs again on every recomposition of the screen,
    // not just once.
    viewModel.loadInfoSections()
    val infoSections = viewModel.infoSectionsState.collectAsState()

    // The constant key starts the collector once when the screen enters composition and cancels it
    // when the screen leaves. collectLatest drops handling of an earlier event if a new one
    // arrives.
    LaunchedEffect(true) {
        viewModel.events.collectLatest {
            when (it) {
                NavigateToPreviousScreen -> navigateBack()
            }
        }
    }

    // The scaffold's padding goes to the Column so the hint and the list start below the top bar.
    Scaffold(
        backgroundColor = AppTheme.colors.background,
        topBar = {
            InfoSectionsTopBar { navigateBack() }
        },
        content = { paddingValues ->
            Column(modifier = Modifier.padding(paddingValues)) {
                Text(
                    text = stringResource(id = R.string.info_section_how_to),
                    modifier = Modifier.padding(horizontal = spacingMedium, vertical = spacingSmall),
                    color = AppTheme.colors.textSecondary,
                    style = AppTypography.caption
                )
                LazyColumn {
                    // Rows are keyed by position, so each toggle is passed straight to
                    // setInfoSection with the edited item.
                    items(infoSections.value) { item ->
                        InfoSectionItemRow(
                            item = item,
                            onVisibilityChanged = { viewModel.setInfoSection(it) }
                        )
                    }
                }
            }
        }
    )
}

@Composable
private fun InfoSectionsTopBar(navigateBack: () -> Unit) {
    // The back arrow calls navigateBack directly instead of going through a view model event.
    AppBar(
        title = stringResource(R.string.info_section_settings),
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = navigateBack
    )
}

/**
 * @return title of the section
 */
private fun getSectionTitle(ctx: Context, sectionName: String): String {
    // Ten types are mapped. For example, HARDWARE shows the connectivity_settings text. Any other
    // result of fromString reaches the else branch and throws IllegalArgumentException.
    return when (InfoSectionType.fromString(sectionName)) {
        InfoSectionType.COUNTERS -> ctx.getString(R.string.counters)
        InfoSectionType.PROFILE -> ctx.getString(R.string.profile)
        InfoSectionType.PARAMETERS -> ctx.getString(R.string.message_params)
        InfoSectionType.TRAILERS -> ctx.getString(R.string.trailers)
        InfoSectionType.DRIVERS -> ctx.getString(R.string.drivers)
        InfoSectionType.ALTITUDE -> ctx.getString(R.string.altitude)
        InfoSectionType.SENSORS -> ctx.getString(R.string.sensors)
        InfoSectionType.SATELLITES -> ctx.getString(R.string.satellites)
        InfoSectionType.HARDWARE -> ctx.getString(R.string.connectivity_settings)
        InfoSectionType.CUSTOM_FIELDS -> ctx.getString(R.string.custom_fields)
        else -> throw IllegalArgumentException("type not exist")
    }
}
