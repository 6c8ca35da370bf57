/*
 * Row model for one driver in the assignment list, with its resource, current unit, exclusivity
 * and edit flags.
 */
package app.driver.assignment

import com.jalberix.wialon.domain.entities.SimpleUnit

data class DriverUiModel(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val unit: SimpleUnit?,
    val exclusive: Boolean,
    val assignedToTargetUnit: Boolean,
    val canEdit: Boolean,
    val divider: Boolean,
) {
    companion object {
        /**
         * Returns a row with ids of -1, a blank name and no unit, marked editable and drawn with a
         * divider.
         */
        fun empty() =
            DriverUiModel(
                id = -1,
                resourceId = -1,
                name = "",
                unit = null,
                exclusive = false,
                assignedToTargetUnit = false,
                canEdit = true,
                divider = true
            )
    }
}
