/*
 * Renders a unit card's wrap-around row of widgets from the card configuration collected from the
 * view model. Indicator widgets come first, in configured order, and each one appears only when
 * its value from the unit resolves to non-null. Sensor widgets follow for configured sensors that
 * match the unit's current sensor states. A video widget can be appended last, depending on what
 * the earlier passes produced. Every widget shares the same padding.
 */
package ui.unitcard

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import app.prefs.ViewState
import app.unitcard.UnitCardViewModel
import app.unitcard.UnitCardUiState
import app.ui.unit.formatEventTime
import app.ui.unit.formatKwh
import app.ui.unit.sumKwh
import app.ui.unit.formatFuelVolume
import app.ui.unit.formatOneFont
import app.ui.unit.formatSpeed
import app.ui.unit.formatSpeedValue
import app.ui.unit.getEngineState
import app.ui.unit.getIdleDuration
import app.ui.unit.sumFuelVolume
import unitcard2.UnitCardConfiguration
import app.model.SensorState2
import app.model.TripMode
import app.model.getTripMode
import app.sensor.InfoField
import app.sensor.SensorType
import app.sensor.SensorTypeLookup
import garteRo.ChargeLevelWidget
import garteRo.FuelLevelWidget
import garteRo.IgnitionWidget
import garteRo.MileageInCurrentTripWidget
import garteRo.MotionAndParkingDurationWidget
import garteRo.MotionAndParkingStartTimeWidget
import garteRo.ParkingWidget
import garteRo.SpeedWidget
import garteRo.VideoWidget
import theme.AppColors
import theme.AppTheme

/**
 * Only the end and bottom get spacing, so neighbouring items in the FlowRow are separated
 * horizontally and vertically without a leading gap before the first item or above the first line.
 */
private val contentPadding = PaddingValues(
    start = 0.dp,
    top = 0.dp,
    end = AppColors.widgetSpacing,
    bottom = AppColors.widgetSpacing
)

/**
 * Emits indicator widgets in the order of unitCardConfiguration.indicators and returns how many
 * were actually emitted; the caller uses this count to decide on the video widget.
 */
@Composable
private fun IndicatorWidgetRow(
    unitCardConfiguration: UnitCardConfiguration,
    viewState: UnitCardUiState
): Int {
    val context = LocalContext.current
    // Incremented only when a widget is emitted, so a configured indicator whose value is null
    // contributes nothing; for example, three indicators with one null value return 2.
    var indicatorsCounter = 0
    unitCardConfiguration.indicators.forEach { indicatorType ->
        when (indicatorType) {
            // A null trip mode shows nothing, PARKING shows the parking widget, and any other mode
            // shows speed only if the formatted speed is non-null.
            InfoField.SPEED -> {
                val tripMode = viewState.unit.getTripMode()
                if (tripMode != null) {
                    if (tripMode == TripMode.PARKING) {
                        indicatorsCounter++
                        ParkingWidget(
                            modifier = Modifier.padding(
                                contentPadding
                            )
                        )
                    } else {
                        val speedText = viewState.unit.formatSpeedValue(context)
                        if (speedText != null) {
                            indicatorsCounter++
                            SpeedWidget(
                                speedWithMeasure = speedText,
                                modifier = Modifier.padding(
                                    contentPadding
                                )
                            )
                        }
                    }
                }
            }

            InfoField.IGNITION -> {
                val ignition = viewState.unit.getEngineState()
                if (ignition != null) {
                    indicatorsCounter++
                    IgnitionWidget(
                        isIgnitionOn = ignition,
                        modifier = Modifier.padding(
                            contentPadding
                        )
                    )
                }
            }

            InfoField.MOTION_AND_PARKING_START_TIME -> {
                val startTime = viewState.unit.formatEventTime(context)
                if (startTime != null) {
                    indicatorsCounter++
                    MotionAndParkingStartTimeWidget(
                        motionAndParkingStartTime = startTime,
                        modifier = Modifier.padding(
                            contentPadding
                        )
                    )
                }
            }

            InfoField.MOTION_AND_PARKING_DURATION -> {
                val idleDuration = viewState.unit.getIdleDuration()
                if (idleDuration != null) {
                    indicatorsCounter++
                    MotionAndParkingDurationWidget(
                        duration = idleDuration,
                        modifier = Modifier.padding(
                            contentPadding
                        )
                    )
                }
            }

            InfoField.MILEAGE_IN_CURRENT_TRIP -> {
                // The text comes from formatSpeed, and the widget is skipped when it returns null.
                viewState.unit.formatSpeed(context)?.let { text ->
                    indicatorsCounter++
                    MileageInCurrentTripWidget(
                        mileageInCurrentTripWithMeasure = text,
                        modifier = Modifier.padding(
                            contentPadding
                        )
                    )
                }
            }

            InfoField.FUEL_LEVEL -> {
                viewState.unit.sumFuelVolume(context)?.let { text ->
                    indicatorsCounter++
                    FuelLevelWidget(
                        fuelLevelWithMeasure = text,
                        modifier = Modifier.padding(contentPadding)
                    )
                }
            }

            InfoField.CHARGE_LEVEL -> {
                viewState.unit.sumKwh(context)?.let { text ->
                    indicatorsCounter++
                    ChargeLevelWidget(
                        chargeLevel = text,
                        modifier = Modifier.padding(contentPadding)
                    )
                }
            }
        }
    }
    return indicatorsCounter
}

/**
 * Builds the display text for one sensor and wraps it in a UnitCardWidget with the icon looked up
 * by the sensor's type label.
 */
@Composable
private fun SensorWidget(viewModel: UnitCardUiState, sensor: SensorState2) {
    val iconId = SensorTypeLookup.findByLabel(sensor.type)?.iconRes
    // Only descriptions with both text and value are kept, and the first whose value equals the
    // sensor's current value is used; for example, with value 1 and a description (text Open,
    // value 1), the text becomes bold Open followed by a secondary-coloured (1).
    val filteredDescriptions = sensor.intervalDescriptions.filter { desc ->
        desc.text != null && desc.value != null
    }
    val matchedDescription =
        filteredDescriptions.find { desc ->
            desc.value == sensor.value
        }
    val descriptionText = matchedDescription?.text
    // The two-style text is used only when the sensor has text params and a description matched;
    // otherwise the single-style fallback below applies.
    val text = if (sensor.areTextParams && descriptionText != null) {
        buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = AppColors.widgetTextSize,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append(descriptionText)
            }
            append(" ")
            withStyle(
                SpanStyle(
                    color = AppTheme.colors.textSecondary,
                    fontSize = AppColors.widgetTextSize,
                    fontWeight = FontWeight.Normal
                )
            ) {
                append("(${sensor.value})")
            }
        }
    } else {
        val sensorValue = when {
            sensor.type == SensorType.FUEL_LEVEL_SENSOR.label ->
                sensor.formatFuelVolume(viewModel.unit.userMeasureSystem ?: 0, LocalContext.current)
            sensor.type == SensorType.CHARGE_LEVEL_SENSOR.label ->
                sensor.formatKwh(LocalContext.current)
            else -> sensor.value
        }
        formatOneFont(sensorValue, AppTheme.colors.textColor)
    }
    // When the type label has no entry in SensorTypeLookup, the icon is null.
    UnitCardWidget(
        icon = iconId?.let { painterResource(it) },
        text = text,
        color = AppTheme.colors.iconPrimary,
        modifier = Modifier.padding(contentPadding)
    )
}

/**
 * The outer loop follows the configured sensor order, so widgets appear in configuration order
 * rather than state order. distinctBy keeps the first state for each name. A state is skipped if
 * its value is unknown in any letter case or if appearInPopup is false. A null state or null
 * sensor list renders nothing.
 */
@Composable
private fun SensorWidgetRow(
    cardConfiguration: UnitCardConfiguration,
    viewModel: UnitCardUiState
) {
    cardConfiguration.sensors.forEach { sensorPrec ->
        viewModel.unit.state?.sensorStates?.distinctBy { it.name }?.forEach { sensor ->
            if (sensorPrec.name == sensor.name &&
                sensor.value.lowercase() != "unknown" &&
                sensor.appearInPopup
            ) {
                SensorWidget(viewModel, sensor)
            }
        }
    }
}

/**
 * With a null view model there is no configuration to collect, so nothing is rendered.
 */
@Composable
fun UnitCardWidgetRow(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to the configuration state, so the row recomposes whenever the
    // configuration changes.
    val unitCardConfiguraton = viewModel?.getUnitCardState()?.collectAsState()
    unitCardConfiguraton?.let { cardConfiguration ->
        FlowRow(modifier = modifier) {
            // Stays 0 when no indicators are configured, because IndicatorWidgetRow is then never
            // called.
            var counter = 0
            if (cardConfiguration.value.indicators.isNotEmpty()) {
                counter = IndicatorWidgetRow(
                    unitCardConfiguration = cardConfiguration.value,
                    viewState = uiState
                )
            }
            if (cardConfiguration.value.sensors.isNotEmpty()) {
                SensorWidgetRow(
                    cardConfiguration = cardConfiguration.value,
                    viewModel = uiState
                )
            }
            // The video widget is added only next to sensors or at least one shown indicator
            if (ViewState.isRouteSearchReady && uiState.unit.isVideoUnit && (cardConfiguration.value.sensors.isNotEmpty() || counter > 0)) {
                // Both ViewState.isRouteSearchReady and the unit's isVideoUnit must also be true.
                // Configured sensors satisfy the condition even if every one of them was filtered
                // out above.
                VideoWidget(
                    modifier = Modifier.padding(
                        contentPadding
                    )
                )
            }
        }
    }
}
