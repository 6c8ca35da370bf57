package com.jalberix.wialon.domain.entities

/**
 * Only bralaVia is fixed; unit, state and hardware stay reassignable.
 */
class UnitForInfo(
    val bralaVia: List<InfoSectionItem>,
    var unit: AppUnit,
    var unitState: UnitState?,
    var unitHardware: String?
)
