/*
 * Draws the track player's unit card: the unit name with its icon, speed with a colour dot,
 * mileage, address, and collapsible sensor and parameter panels. UnitParameters is the public
 * entry point. It always shows the unit row, shows a spinner until movingStatusLoaded is set, and
 * builds the remaining rows only when a playback point exists. Whether each panel is open is read
 * from uiState.trackCardConfiguration, and a toggle only sends a TrackCardEvent through
 * handleUiEvent, so the caller owns that state. Sensors and parameters share one two-column
 * FlowRow layout and one "not available" fallback.
 */
package app.track.unitparameters

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.component.AppExpansionPanel
import app.ui.divider.AppDivider
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.text.font.FontWeight
import app.image.GlideImageView
import androidx.compose.foundation.shape.CircleShape
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme
import track.player.TrackCardEvent
import track.player.TrackPlayerUiState

/**
 * Sends a toggle event without a target state. The sensors panel moves only after the handler
 * flips sensorsExpanded in uiState.
 */
private fun handleSensorsToggle(handleUiEvent: (TrackCardEvent) -> Unit) {
    handleUiEvent(TrackCardEvent.ChangeSensorsPanelState)
}

/**
 * Reads the sensors of the current playback point. A null point or an empty map gives the shared
 * "not available" block instead of a grid.
 */
@Composable
private fun sensorsContent(uiState: TrackPlayerUiState) {
    val sensors = uiState.trackPlaybackPoint?.sensors

    if (sensors.isNullOrEmpty()) {
        sensorsOrParametersNotAvailable()
    } else {
        // True when the sensor count is even. The grid code uses it to decide whether its last row
        // holds two cells or one.
        val oddSensors = sensors.size % 2 == 0
        Column {
            AppDivider()
            FlowRow {
                sensorsFlowRowContent(sensors, oddSensors)
            }
        }
    }
}

/**
 * Lays out one half-width cell per sensor in map iteration order, so FlowRow wraps them two per
 * row. rowIndex is the 1-based position, and even positions sit in the second column.
 */
@Composable
private fun FlowRowScope.sensorsFlowRowContent(
    sensors: Map<Long, Pair<String, String>>,
    oddSensors: Boolean,
) {
    sensors.entries.forEachIndexed { index, entry ->
        val rowIndex = index + 1
        // Cells in the second column and on the last row get no divider padding
        val cellEndBorder = rowIndex % 2 == 0
        // Cells on the last row drop their bottom strip. With 4 sensors the flag is true, so
        // positions 3 and 4 get 0dp. With 5 sensors only position 5 gets 0dp, while position 4
        // keeps its 1dp because a row still follows.
        val cellBottomBorder =
            (oddSensors && (rowIndex == sensors.size || rowIndex == sensors.size - 1)) || (!oddSensors && rowIndex == sensors.size)
        // Padding comes after the background, so the 1dp end and bottom insets leave strips of the
        // elevation colour around the cell content.
        val borderModifier = Modifier
            .fillMaxWidth(0.5f)
            .background(AppTheme.colors.backgroundElevation)
            .padding(
                end = if (cellEndBorder) 0.dp else 1.dp,
                bottom = if (cellBottomBorder) 0.dp else 1.dp
            )
        val contentAlignment = Alignment.TopStart
        Box(modifier = borderModifier, contentAlignment = contentAlignment) {
            // The Long key is unused. The pair gives the label and the value, and an empty value
            // is replaced by the "not available" string.
            UnitParameterItem.showUnitParameter(
                label = entry.value.first,
                value = entry.value.second.ifEmpty { stringResource(R.string.not_available) }
            )
        }
    }
}

/**
 * Shared placeholder for both panels when they have no entries: a divider followed by a full-width
 * "not available" text limited to two lines.
 */
@Composable
private fun sensorsOrParametersNotAvailable(modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        AppDivider()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.backgroundPrimary),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = stringResource(R.string.not_available),
                modifier = Modifier.padding(AppColors.mediumPadding),
                color = AppTheme.colors.textPrimary,
                fontSize = AppColors.bodyTextSize,
                fontWeight = FontWeight.Medium,
                lineHeight = 16.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * The formatter gets the playback speed and the unit's measure system. A null result falls back to
 * "not available", and the colour dot is drawn as the trailing content.
 */
@Composable
private fun speed(uiState: TrackPlayerUiState, modifier: Modifier = Modifier) {
    UnitParameterItem.showUnitParameter(
        modifier = modifier,
        label = stringResource(R.string.speed),
        value = UnitFormatter.formatSpeed(
            context = LocalContext.current,
            speed = uiState.trackPlaybackPoint?.position?.speed,
            system = uiState.unit?.measureSystem
        )
            ?: stringResource(R.string.not_available),
        trailing = { speedIndicator(uiState = uiState) }
    )
}

@Composable
private fun speedIndicator(uiState: TrackPlayerUiState) {
    // A null colour uses the fixed hex fallback. The value gets a '#' prefix before
    // android.graphics.Color.parseColor, which accepts RRGGBB or AARRGGBB digits and throws
    // IllegalArgumentException on anything else. The resulting int is wrapped in a Compose Color.
    val speedColor = uiState.speedColorInHex ?: "80E0ED"
    Box(
        modifier = Modifier
            .size(18.dp)
            .background(
                shape = CircleShape,
                color = androidx.compose.ui.graphics.Color(Color.parseColor("#$speedColor"))
            )
    )
}

@Composable
private fun unit(uiState: TrackPlayerUiState, modifier: Modifier = Modifier) {
    // toInt() truncates toward zero, so any latitude and longitude both strictly between -1 and 1
    // (for example 0.4 and -0.9) count as private mode. A null position does not.
    val position = uiState.trackPlaybackPoint?.position
    // A position at zero coordinates is treated as private mode
    val isPrivateModeEnabled =
        position != null && position.latitude.toInt() == 0 && position.longitude.toInt() == 0
    val unitIconUrl = uiState.unit?.iconUrl

    UnitParameterItem.showUnitParameter(
        modifier = modifier,
        label = stringResource(R.string.reports_object),
        value = uiState.unit?.name ?: stringResource(R.string.not_available),
        trailing = { unitContent(isPrivateModeEnabled, unitIconUrl) }
    )
}

/**
 * Shows the private-mode icon and a spacer only in private mode, then a 36dp Glide image when an
 * icon URL exists. With neither, the row is empty.
 */
@Composable
private fun unitContent(isPrivateModeEnabled: Boolean, unitIconUrl: String?) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isPrivateModeEnabled) {
            Icon(
                painter = painterResource(R.drawable.ic_private_mode),
                contentDescription = "",
                tint = AppTheme.colors.iconSecondary
            )
            AppSpacer(size = AppColors.smallSpacing)
        }
        unitIconUrl?.let { imageUrl ->
            GlideImageView(
                iconUrl = imageUrl,
                iconSize = 36,
                modifier = Modifier.size(36.dp)
            )
        }
    }
}

/**
 * Stacks the rows with dividers between them. The panel toggles are forwarded to handleUiEvent
 * unchanged.
 */
@Composable
fun UnitParameters(
    uiState: TrackPlayerUiState,
    handleUiEvent: (TrackCardEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
    ) {
        AppDivider()
        unit(uiState = uiState)
        AppDivider()
        // This holds the playback point and is used only for the null check. Mileage reads
        // uiState.trackInfo, which is a separate property.
        val trackInfo = uiState.trackPlaybackPoint

        // While movingStatusLoaded is false, only the unit row and a centred progress indicator
        // are shown. Once it is loaded but the point is null, nothing follows the unit row.
        if (uiState.movingStatusLoaded) {
            if (trackInfo != null) {
                Row(
                    modifier = Modifier.background(AppTheme.colors.backgroundElevation)
                ) {
                    // Both cells take equal weight. The 1dp end padding on speed lets the Row's
                    // elevation background show as a vertical line between speed and mileage.
                    speed(uiState = uiState, modifier = Modifier.weight(1f).padding(end = 1.dp))
                    mileage(uiState = uiState, modifier = Modifier.weight(1f))
                }
                AppDivider()
                address(uiState = uiState)
                AppDivider()
                SensorExpansionPanel(
                    uiState = uiState,
                    handleUiEvent = handleUiEvent
                )
                AppDivider()
                parameterExpansionPanel(uiState = uiState, handleUiEvent = handleUiEvent)
            }
        } else {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(modifier = Modifier.padding(AppColors.mediumPadding))
            }
        }
    }
}

@Composable
private fun address(uiState: TrackPlayerUiState, modifier: Modifier = Modifier) {
    val position = uiState.trackPlaybackPoint?.position
    // Uses the same truncated-coordinate private check as the unit row. In private mode the
    // address is hidden even when one exists.
    val isPrivateModeEnabled =
        position != null && position.latitude.toInt() == 0 && position.longitude.toInt() == 0
    val addressValue = uiState.trackPlaybackPoint?.address
    UnitParameterItem.showUnitParameter(
        modifier = modifier,
        label = stringResource(R.string.address),
        value = if (isPrivateModeEnabled) {
            stringResource(R.string.not_available)
        } else {
            // A null address and an empty address both end up as "not available".
            addressValue.orEmpty().ifEmpty { stringResource(R.string.not_available) }
        },
        maxLines = 2
    )
}

/**
 * Distance comes from uiState.trackInfo rather than the playback point. A null formatter result
 * shows "not available".
 */
@Composable
private fun mileage(uiState: TrackPlayerUiState, modifier: Modifier = Modifier) {
    UnitParameterItem.showUnitParameter(
        modifier = modifier,
        label = stringResource(R.string.mileage),
        value = UnitFormatter.formatDistance(
            context = LocalContext.current,
            distance = uiState.trackInfo?.mileageInKm,
            system = uiState.unit?.measureSystem
        )
            ?: stringResource(R.string.not_available)
    )
}

/**
 * Open state comes from parametersExpanded. A toggle only emits ChangeParametersPanelState, so the
 * handler must update that flag.
 */
@Composable
private fun parameterExpansionPanel(
    uiState: TrackPlayerUiState,
    modifier: Modifier = Modifier,
    handleUiEvent: (TrackCardEvent) -> Unit
) {
    AppExpansionPanel(
        title = stringResource(R.string.message_params),
        expanded = uiState.trackCardConfiguration.parametersExpanded,
        modifier = modifier,
        onStateChange = { handleParametersToggle(handleUiEvent = handleUiEvent) }
    ) {
        parameterExpansionContent(uiState)
    }
}

private fun handleParametersToggle(handleUiEvent: (TrackCardEvent) -> Unit) {
    handleUiEvent(TrackCardEvent.ChangeParametersPanelState)
}

@Composable
private fun parameterExpansionContent(uiState: TrackPlayerUiState) {
    // Turns each parameter entry into a key-value Pair, giving an indexable list for the grid. A
    // null point or null parameters leaves the list null.
    val parameterList = uiState.trackPlaybackPoint?.parameters
        ?.map { (k, v) -> k to v }

    if (parameterList.isNullOrEmpty()) {
        sensorsOrParametersNotAvailable()
    } else {
        // True for an even count, with the same meaning as the sensor grid's flag.
        val oddParametersCount = parameterList.size % 2 == 0

        Column {
            AppDivider()
            FlowRow {
                parameterFlowRowContent(parameterList, oddParametersCount)
            }
            // Unlike the sensors panel, the parameter grid is closed with a trailing divider.
            AppDivider()
        }
    }
}

@Composable
private fun FlowRowScope.parameterFlowRowContent(
    parameterList: List<Pair<String, String>>,
    oddParametersCount: Boolean,
) {
    // Uses the same border rules as the sensor grid. Each pair's first element is the label and
    // its second the value, and an empty value shows "not available".
    parameterList.forEachIndexed { i, item ->
        val rowIndex = i + 1
        val cellEndBorder = rowIndex % 2 == 0
        val cellBottomBorder =
            (oddParametersCount && (rowIndex == parameterList.size || rowIndex == parameterList.size - 1)) || (!oddParametersCount && rowIndex == parameterList.size)
        val borderModifier = Modifier
            .fillMaxWidth(0.5f)
            .background(AppTheme.colors.backgroundElevation)
            .padding(
                end = if (cellEndBorder) 0.dp else 1.dp,
                bottom = if (cellBottomBorder) 0.dp else 1.dp
            )
        val contentAlignment = Alignment.TopStart
        Box(modifier = borderModifier, contentAlignment = contentAlignment) {
            UnitParameterItem.showUnitParameter(
                label = item.first,
                value = item.second.ifEmpty { stringResource(R.string.not_available) }
            )
        }
    }
}

/**
 * Public panel wrapping the sensor grid. It is expanded when sensorsExpanded is set, and its
 * toggle sends ChangeSensorsPanelState through handleSensorsToggle.
 */
@Composable
fun SensorExpansionPanel(
    uiState: TrackPlayerUiState,
    modifier: Modifier = Modifier,
    handleUiEvent: (TrackCardEvent) -> Unit
) {
    AppExpansionPanel(
        title = stringResource(R.string.sensors),
        expanded = uiState.trackCardConfiguration.sensorsExpanded,
        modifier = modifier,
        onStateChange = { handleSensorsToggle(handleUiEvent = handleUiEvent) }
    ) {
        sensorsContent(uiState = uiState)
    }
}
