package monitoring

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

interface SlidingPanelListener {
    /**
     * Called on each panel state change, together with whether no unit details are shown.
     */
    fun onSlidingStateChanged(state: SlidingUpLayout.State, detailsNotShown: Boolean)
}
