/*
 * Bundles fixed info sections with a reassignable unit, an optional state and an optional hardware
 * string.
 */
package com.jalberix.wialon.domain.entities

class UnitForInfo(
    val infoSections: List<InfoSectionItem>,
    var unit: AppUnit,
    var unitState: UnitState?,
    var unitHardware: String?
)
