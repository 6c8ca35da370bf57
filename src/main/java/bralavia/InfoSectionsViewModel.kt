/*
 * Loads info sections through one use case into a state flow and updates single sections through
 * another, with each result handed to a callback that folds an either. The first fold branch
 * handles failure and the second handles success. A failed load emits a one-shot event that closes
 * the screen. A successful update does not touch the list here; it publishes an app-wide update
 * event instead, so any reload comes from whoever listens for it.
 */
package bralavia

import androidx.lifecycle.viewModelScope
import app.event.EventPublisher
import app.event.EventType
import app.usecase2.GetInfoSectionsUseCase
import app.usecase2.InfoSectionToggleUseCase
import com.jalberix.wialon.domain.entities.InfoSectionItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InfoSectionsViewModel(
    private val getInfoSections: GetInfoSectionsUseCase,
    private val setInfoSection: InfoSectionToggleUseCase,
    private val eventObservable: EventPublisher
) : InfoSectionsBaseViewModel() {

    /**
     * Built with no replay and no buffer, so an event emitted while nothing collects is dropped,
     * and a late collector never sees it.
     */
    private val mutableEvents = MutableSharedFlow<Event2>()
    override val events: SharedFlow<Event2> = mutableEvents.asSharedFlow()

    /**
     * Starts empty, so observers see an empty list until the first successful load.
     */
    private val mutableInfoSections = MutableStateFlow<List<InfoSectionItem>>(emptyList())
    override val infoSectionsState = mutableInfoSections.asStateFlow()

    /**
     * Set to true on both failure paths and never set back to false in this class.
     */
    private val _isLoading = MutableStateFlow(false)
    private val isLoading = _isLoading.asStateFlow()

    override fun loadInfoSections() {
        getInfoSections.execute { either ->
            either.fold({
                // On the failure branch the section list keeps its previous value, which is empty
                // before any successful load, so the screen is closed instead of showing it.
                viewModelScope.launch {
                    _isLoading.value = true
                    mutableEvents.emit(Event2.NavigateToPreviousScreen)
                }
            }, {
                viewModelScope.launch {
                    // The success value is cast without a check; a value that is not a list fails
                    // here, inside the launched coroutine.
                    @Suppress("UNCHECKED_CAST")
                    mutableInfoSections.value = it as List<InfoSectionItem>
                }
            })
        }
    }

    override fun setInfoSection(infoSectionItem: InfoSectionItem) {
        // The use case is first given the item and then run, with the result coming back through
        // the callback.
        setInfoSection.setInfoSection(infoSectionItem).execute {
            it.fold({
                viewModelScope.launch {
                    _isLoading.value = true
                }
            }, {
                // Published straight from the callback, outside viewModelScope, unlike the other
                // branches.
                eventObservable.publish(EventType.INFO_SECTIONS_UPDATE)
            })
        }
    }

    sealed interface Event2 {
        data object NavigateToPreviousScreen : Event2
    }
}
