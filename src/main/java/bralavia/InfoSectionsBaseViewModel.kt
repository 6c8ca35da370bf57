/*
 * Contract for an info sections view model: start a load, observe the current list, collect
 * one-shot events, and update one section.
 */
package bralavia

import androidx.lifecycle.ViewModel
import com.jalberix.wialon.domain.entities.InfoSectionItem
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

abstract class InfoSectionsBaseViewModel : ViewModel() {
    abstract fun loadInfoSections()
    abstract val infoSectionsState: StateFlow<List<InfoSectionItem>>
    abstract val events: SharedFlow<InfoSectionsViewModel.Event2>
    abstract fun setInfoSection(infoSectionItem: InfoSectionItem)
}
