/*
 * Lays out one GeoFenceWidget per geofence in a wrapping row, in list order, and gives each chip
 * end and bottom spacing so that wrapped lines stay apart.
 */
package ui.unitcard

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalberix.wialon.domain.entities.GeoFence
import theme.AppColors

@Composable
fun GeoFenceWidgetRow(
    geoFences: List<GeoFence>,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier,
    ) {
        // A geofence with no color falls back to Color.Unspecified, and an empty list leaves the
        // FlowRow empty.
        geoFences.forEach { geoFence ->
            GeoFenceWidget(
                color = geoFence.color?.let { Color(it) } ?: Color.Unspecified,
                geoFenceName = geoFence.name,
                modifier = Modifier.padding(
                    PaddingValues(
                        end = AppColors.chipSpacing,
                        bottom = AppColors.chipSpacing
                    )
                ),
            )
        }
    }
}
