/*
 * Draws a search bar with a select-all checkbox, then a lazy list whose rows come from the
 * caller's item slot, then a spinner or an empty-list hint. It only reads uiState. Each user
 * interaction, and the initial load, is reported back as an ItemListAction through handleUiEvent.
 */
package app.zennobex

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.component.EmptyListHintBox
import app.model.ItemModel
import app.search.AppSearchBar
import app.ui.progress.AppCircularProgressIndicator
import com.jalberix.wialon_local_1504.R
import theme.AppColors

@Composable
fun ItemListScreen(
    uiState: ItemListUiState,
    handleUiEvent: (ItemListAction) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    accessFlags: Long? = null,
    @StringRes emptyTextResId: Int = R.string.no_objects_in_list,
    item: @Composable (ItemModel) -> Unit
) {
    // Keyed on Unit, so this runs once when the screen enters composition. A later change of
    // accessFlags does not trigger a new load. Initialize is always sent before LoadItems.
    LaunchedEffect(key1 = Unit) {
        handleUiEvent(ItemListAction.Initialize)
        handleUiEvent(ItemListAction.LoadItems(accessFlags))
    }

    Column(
        modifier = modifier
    ) {
        AppSearchBar(
            searchText = uiState.itemSearchText,
            checked = uiState.areAllItemsSelected,
            enabled = enabled,
            onSearchTextChange = { value ->
                handleUiEvent(ItemListAction.EnterItemSearchText(value))
            },
            onCheckedChange = {
                handleUiEvent(
                    if (uiState.areAllItemsSelected != true) {
                        ItemListAction.SelectAll
                    } else {
                        ItemListAction.Deselect
                    }
                )
            },
            onFocus = {
                handleUiEvent(ItemListAction.Cancel)
            }
        )

        LazyColumn {
            items(uiState.shownItems) { item(it) }
        }
        when {
            // Loading is checked first. While a load runs with no items, the spinner shows and the
            // empty hint does not.
            uiState.itemLoading -> AppCircularProgressIndicator()
            uiState.shownItems.isEmpty() -> {
                EmptyListHintBox(
                    hint = stringResource(id = emptyTextResId),
                    modifier = Modifier.padding(bottom = AppColors.spacing * 3)
                )
            }
        }
    }
}
