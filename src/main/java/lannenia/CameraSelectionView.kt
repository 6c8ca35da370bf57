/*
 * A loading-capable view that its presenter can ask to redraw.
 */
package lannenia

import app.navigation.LoadingView

interface CameraSelectionView : LoadingView {
    fun refresh()
}
