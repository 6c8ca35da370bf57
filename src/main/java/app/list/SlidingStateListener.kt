/*
 * Reports the state of a SlidingUpLayout at an index; the state may be null.
 */
package app.list

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

interface SlidingStateListener {

    fun onStateChanged(index: Int, state: SlidingUpLayout.State?)
}
