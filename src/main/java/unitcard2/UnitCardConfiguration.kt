/*
 * Describes what a unit card shows: title, subtitle and bottom-row label modes, an ordered list of
 * indicators and a list of sensors.
 */
package unitcard2

import app.sensor.InfoField
import app.sensor.LabelMode
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain

data class UnitCardConfiguration(
    val title: LabelMode,
    val subtitle: LabelMode,
    val indicators: List<InfoField>,
    val sensors: List<UnitCardConfigurationDomain.Sensor>,
    val bottomRow: LabelMode,
) {
    companion object {
        /**
         * The default card shows the unit name over the driver names, six indicators in this
         * order, no sensors and the address at the bottom.
         */
        fun createDefault() = UnitCardConfiguration(
            title = LabelMode.UNIT_NAME,
            subtitle = LabelMode.DRIVER_NAMES,
            indicators = listOf(
                InfoField.SPEED,
                InfoField.IGNITION,
                InfoField.MOTION_AND_PARKING_DURATION,
                InfoField.MILEAGE_IN_CURRENT_TRIP,
                InfoField.FUEL_LEVEL,
                InfoField.CHARGE_LEVEL
            ),
            sensors = listOf(),
            bottomRow = LabelMode.ADDRESS,
        )
    }
}
