/*
 * Screen state: query, loading flag, listed names, current selection.
 */
package garveTro

data class ParametersUiState(
    val searchText: String = "",
    val loading: Boolean = false,
    val shownParameters: List<String> = emptyList(),
    val selectedParameter: String = "",
)
