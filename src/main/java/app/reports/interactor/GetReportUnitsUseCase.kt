/*
 * Works out which units a report covers. Ids set by withSelectedIds pick units directly and
 * through their groups. When nothing matches, all units are used, and the result is sorted by
 * name.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.sortByName
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.gateway.UnitRepository
import com.jalberix.wialon.domain.entities.SimpleUnit
import app.failure.Failure

class GetReportUnitsUseCase(
    private val repository: UnitRepository
) : UseCase<Any>() {

    private var selectedUnitIds: List<Long>? = null
    private var selectedGroupIds: List<Long>? = null

    override suspend fun invokeUseCase(): Either<Failure, Any> {

        val units = repository.searchUnits()
        val groups = repository.getGroups()

        val selectedUnits = mutableListOf<SimpleUnit>()
        // Adds each loaded unit whose id is in selectedUnitIds. Ids with no matching unit are
        // skipped.
        selectedUnitIds?.let { selectedUnits.addAll(units.filter { selected -> it.any { id -> id == selected.id } }) }
        // Each selected group's unitIds add those units as well. A unit picked directly and also
        // in a group, or in two selected groups, therefore appears more than once: unit 5 picked
        // and also in group 9 gives two entries.
        selectedGroupIds?.forEach { selectedGroupId ->
            groups.find {
                it.id == selectedGroupId
            }?.unitIds?.forEach { selectUnitId ->
                units.find { it.id == selectUnitId }?.let { selectedUnits.add(it) }
            }
        }
        // nothing selected: report on all units
        if (selectedUnits.isEmpty()) {
            // Also reached when ids are given but none of them match a loaded unit.
            selectedUnits.addAll(units)
        }
        return EitherFactory.toRight(selectedUnits.toList().sortByName())

    }

    fun withSelectedIds(selectedUnitIds: List<Long>?, selectedGroupIds: List<Long>?): GetReportUnitsUseCase {
        this.selectedUnitIds = selectedUnitIds
        this.selectedGroupIds = selectedGroupIds
        return this
    }
}
