/*
 * Shows drivers in a lazy list: those whose unit matches the target unit come first, then all
 * others, each group filtered by the search text and sorted by name. Tapping a row either toggles
 * the driver's assignment to the target unit or, for drivers that cannot be edited, reports that
 * editing is not allowed. Search result counts go to an analytics callback.
 */
package driver.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.driver.assignment.DriverUiModel
import app.ui.divider.AppDivider
import theme.AppColors

@Composable
fun DriverList(
    targetUnitId: Long,
    drivers: List<DriverUiModel>,
    searchText: String,
    modifier: Modifier = Modifier,
    onAssignedToTargetUnitChange: (driver: DriverUiModel, assignedToTargetUnit: Boolean) -> Unit,
    onPostSearchAnalytics: (resultCount: Int) -> Unit,
    onEditDriverNotAllowed: () -> Unit
) {
    // The composable holds no state of its own; the list is rebuilt from the drivers and
    // searchText it is given.
    LazyColumn(modifier = modifier) {
        populateLazyColumn(
            targetUnitId,
            drivers,
            searchText,
            onPostSearchAnalytics = onPostSearchAnalytics,
            onAssignedToTargetUnitChange = onAssignedToTargetUnitChange,
            onEditDriverNotAllowed = onEditDriverNotAllowed,
            this
        )
    }
}

private fun populateLazyColumn(
    targetUnitId: Long,
    drivers: List<DriverUiModel>,
    searchText: String,
    onPostSearchAnalytics: (resultCount: Int) -> Unit,
    onAssignedToTargetUnitChange: (driver: DriverUiModel, assignedToTargetUnit: Boolean) -> Unit,
    onEditDriverNotAllowed: () -> Unit,
    lazyColumn: LazyListScope
) {
    // The list is filtered and sorted inside the LazyColumn content builder, so
    // onPostSearchAnalytics is invoked from here as well.
    val list = filterAndSortDrivers(targetUnitId, drivers, searchText, onPostSearchAnalytics)

    lazyColumn.items(
        list.size,
        key = { index: Int -> driverKey(list[index]) },
        contentType = { _: Int -> null }) { index: Int ->
        val driver = list[index]
        // Divider entries render a line and get no click handler.
        if (!driver.divider) {
            val modifier = Modifier.clickable(onClick = {
                if (driver.canEdit) {
                    // Sends the opposite of the current assignment, so a tap on an assigned driver
                    // requests unassignment and vice versa.
                    if (driver.assignedToTargetUnit) onAssignedToTargetUnitChange(
                        driver,
                        false
                    ) else onAssignedToTargetUnitChange(driver, true)
                } else {
                    onEditDriverNotAllowed()
                }
            })
            // DriverItem's own control reports the new value directly, without the canEdit check
            // the row click applies.
            DriverItem(
                driver,
                driver.assignedToTargetUnit,
                modifier
            ) { result: Boolean ->
                onAssignedToTargetUnitChange(driver, result)
            }
        } else {
            AppDivider(color = AppColors.divider)
        }
    }
}

/**
 * Combines id and resourceId so the key stays stable when the list is re-sorted.
 */
private fun driverKey(driver: DriverUiModel) = "${driver.id}_${driver.resourceId}"

private fun filterAndSortDrivers(
    targetUnitId: Long,
    drivers: List<DriverUiModel>,
    searchText: String,
    onPostSearchAnalytics: (resultCount: Int) -> Unit
): List<DriverUiModel> {
    // A driver with no unit gives a null id, which never equals targetUnitId, so it lands in the
    // second group.
    var partitions: Pair<List<DriverUiModel>, List<DriverUiModel>> =
        drivers.partition { driver: DriverUiModel -> driver.unit?.id == targetUnitId }

    var unitDrivers = partitions.first
    var otherDrivers = partitions.second

    // A blank search text (empty or only whitespace) skips filtering; otherwise names are matched
    // as case-insensitive substrings.
    if (searchText.isNotBlank()) {
        unitDrivers = unitDrivers.filter { driver: DriverUiModel ->
            driver.name.contains(
                searchText,
                ignoreCase = true
            )
        }
    }
    if (searchText.isNotBlank()) {
        otherDrivers = otherDrivers.filter { driver: DriverUiModel ->
            driver.name.contains(searchText, ignoreCase = true)
        }
    }

    var sortedUnitDrivers = unitDrivers.sortedWith { o1: DriverUiModel, o2: DriverUiModel ->
        compareValues(o1.name, o2.name)
    }
    var sortedOtherDrivers = otherDrivers.sortedWith { o1: DriverUiModel, o2: DriverUiModel ->
        compareValues(o1.name, o2.name)
    }
    // Drivers of the target unit come first, separated from the others by a divider entry.
    val final: MutableList<DriverUiModel> = mutableListOf<DriverUiModel>()
    final.addAll(sortedUnitDrivers)
    // Example: target 5, search "a", drivers Bob (unit 5), Ann (unit 7), Al (no unit): Bob is
    // filtered out, leaving Al and Ann with no divider.
    if (sortedUnitDrivers.isNotEmpty() && sortedOtherDrivers.isNotEmpty()) final.add(DriverUiModel.empty())
    final.addAll(sortedOtherDrivers);
    val result = final.toList();
    // The divider is excluded, so the example above reports 2; a blank search reports nothing.
    if (searchText.isNotBlank()) onPostSearchAnalytics(result.filter { it.divider.not() }.size)
    return result
}
