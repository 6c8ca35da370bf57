package bralavia

import androidx.lifecycle.ViewModel
import com.jalberix.wialon.domain.entities.InfoSectionItem
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Contract for the info sections screen: a section list state, one-off events, and load and toggle
 * actions.
 */
abstract class BralaViaBaseViewModel : ViewModel() {
    abstract fun loadBralaVia()
    abstract val bralaViaState: StateFlow<List<InfoSectionItem>>
    abstract val events: SharedFlow<BralaViaViewModel.Event2>
    abstract fun setBralaVia(infoSectionItem: InfoSectionItem)
}
