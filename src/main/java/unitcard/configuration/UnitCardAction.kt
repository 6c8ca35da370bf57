/*
 * Defines, as one sealed set, the actions for configuring a unit card. The actions cover search
 * text, analytics events, the label modes for the title, subtitle and bottom row, the section
 * being edited, and adding or removing indicators and sensors.
 */
package unitcard.configuration

import app.sensor.InfoField
import app.sensor.LabelMode
import app.sensor.RowPosition
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain

/**
 * Because the interface is sealed, a when over it can be exhaustive. Only indicators and sensors
 * have Unselect pairs; label modes and the section change only through another Select.
 */
sealed interface UnitCardAction {
    object StatelessAction : UnitCardAction
    data class EnterSearchText(val searchText: String) : UnitCardAction
    data class PostAnalytics(val event: AnalyticsEvent) : UnitCardAction
    data class SelectTitleType(val titleType: LabelMode) : UnitCardAction
    data class SelectSubtitleType(val subtitleType: LabelMode) : UnitCardAction
    data class SelectBottomRowType(val bottomRowType: LabelMode) : UnitCardAction
    data class SelectUnitCardSection(val unitCardSection: RowPosition) : UnitCardAction
    data class SelectIndicator(val indicatorType: InfoField) : UnitCardAction
    data class UnselectIndicator(val indicatorType: InfoField) : UnitCardAction
    data class SelectSensor(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardAction
    data class UnselectSensor(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardAction
}
