/*
 * Wraps a unit event with a header string that defaults to empty.
 */
package eventcard

import com.jalberix.wialon.domain.entities.UnitEvent

data class UnitEventCardModel(val unitEvent: UnitEvent, val header: String = "")
