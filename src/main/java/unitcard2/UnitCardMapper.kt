/*
 * Converts a card configuration to and from its domain form, where every enum value is stored as
 * its ordinal and sensors pass through unchanged.
 */
package unitcard2

import app.prefs.ViewState
import app.sensor.InfoField
import app.sensor.LabelMode
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain

/**
 * Because ordinals are stored, reordering LabelMode or InfoField constants changes what already
 * stored numbers mean.
 */
fun UnitCardConfiguration.toDomain(): UnitCardConfigurationDomain {
    return UnitCardConfigurationDomain(
        title = this.title.ordinal,
        subtitle = this.subtitle.ordinal,
        indicators = this.indicators.map { it.ordinal },
        sensors = this.sensors,
        bottomRow = bottomRow.ordinal
    )
}

fun UnitCardConfigurationDomain.fromDomain(): UnitCardConfiguration {
    val title = LabelMode.fromOrdinal(this.title)
    val subtitle = LabelMode.fromOrdinal(this.subtitle)
    val infoFields = this.indicators.map { InfoField.fromOrdinal(it) }
        .filterNot { !ViewState.isSyncing && it == InfoField.CHARGE_LEVEL }
    val sensors =
        this.sensors
    val bottomRow = LabelMode.fromOrdinal(this.bottomRow)

    return UnitCardConfiguration(title, subtitle, infoFields, sensors, bottomRow)
}
