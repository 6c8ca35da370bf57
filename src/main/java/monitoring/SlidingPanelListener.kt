package monitoring

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

interface SlidingPanelListener {
    /**
     * Called on each panel state change, together with the empty flag for that state.
     */
    fun onSlidingStateChanged(state: SlidingUpLayout.State, empty: Boolean)
}
