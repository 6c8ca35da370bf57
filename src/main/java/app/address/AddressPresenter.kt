/*
 * Resolves a position to an address through ResolveAddressUseCase and hands the result to the
 * attached AddressView as colored, spanned text. When the use case fails because address or zone
 * data is not loaded yet, the presenter subscribes once to the matching update event. When that
 * event arrives, it unsubscribes and calls resolveAddress again, so the lookup is retried rather
 * than dropped.
 */
package app.address

import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.mapping.ColorSpans
import app.mapping.toAddressList
import app.navigation.EventRegistry
import app.usecase2.ResolveAddressUseCase
import com.jalberix.wialon.domain.entities.Position

class AddressPresenter(
    private var getAddress: ResolveAddressUseCase,
    subscriber: EventSubscriber
) : EventRegistry<AddressView>(subscriber), AddressResolver {

    override fun resolveAddress(position: Position, progress: Boolean) {
        getAddress.setPosition(position, progress).execute {
            // Failures other than the two not-loaded cases fall through with no action, and the
            // view receives nothing.
            it.fold(
                { failure ->
                    // Data not loaded yet: retry once the matching update event arrives
                    if (failure == Failure.AddressNotLoaded) {
                        runIfNotPending(EventType.ADDRESS_UPDATE) {
                            requestAddressUpdate(position, progress)
                        }
                    } else if (failure == Failure.ZonesNotLoaded) {
                        runIfNotPending(EventType.ZONE_UPDATE) {
                            requestZoneUpdate(position)
                        }
                    }
                },
                { address ->
                    ifViewAttached {
                        it.showAddress(ColorSpans.toColoredSpannable(address.toAddressList()))
                    }
                }
            )
        }
    }

    private fun requestAddressUpdate(position: Position, progress: Boolean) {
        this.subscribeOnce(EventType.ADDRESS_UPDATE) {
            unsubscribe(EventType.ADDRESS_UPDATE)
            resolveAddress(position, progress)
        }
    }

    private fun requestZoneUpdate(position: Position) {
        this.subscribeOnce(EventType.ZONE_UPDATE) {
            unsubscribe(EventType.ZONE_UPDATE)
            // Retries with progress at the interface default of false, whatever the original call
            // passed.
            resolveAddress(position)
        }
    }

    override fun destroy() {
        super.destroy()
    }
}
