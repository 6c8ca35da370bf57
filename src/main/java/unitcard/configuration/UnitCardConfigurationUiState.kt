/*
 * Holds one immutable snapshot of the unit card configuration: the label mode for each row, the
 * section in focus, the indicators and sensors that are chosen and shown, the search text, and
 * status flags. Chosen items are sets, so duplicates collapse, while shown items are ordered
 * lists.
 */
package unitcard.configuration

import app.sensor.InfoField
import app.sensor.LabelMode
import app.sensor.RowPosition
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain

data class UnitCardConfigurationUiState(
    val loading: Boolean = false,
    val selectedUnitCardSection: RowPosition = RowPosition.TITLE,
    val titleType: LabelMode = LabelMode.UNIT_NAME,
    val subtitleType: LabelMode = LabelMode.DRIVER_NAMES,
    val bottomRowType: LabelMode = LabelMode.ADDRESS,
    val selectedIndicatorTypes: Set<InfoField> = setOf(),
    val shownIndicators: List<Indicator> = listOf(),
    val selectedSensors: Set<UnitCardConfigurationDomain.Sensor> = setOf(),
    val shownSensors: List<UnitCardConfigurationDomain.Sensor> = listOf(),
    val searchText: String = "",
    val tooManyUnits: Boolean = false,
) {
    /**
     * Pairs an indicator type with a name; shownIndicators is built from these.
     */
    data class Indicator(val type: InfoField, val name: String)
}
