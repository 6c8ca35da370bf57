package app.bottomnav

import app.main.RootController
import com.bluelinelabs.conductor.Controller

/**
 * Shows or hides the bottom navigation of the RootController that hosts the given controller
 * (its nearest RootController parent). Does nothing when there is none.
 */
fun setBottomNavigationVisible(controller: Controller, visible: Boolean) {
    var parent: Controller? = controller.parentController
    while (parent != null && parent !is RootController) {
        parent = parent.parentController
    }
    (parent as? RootController)?.setBottomViewVisible(visible)
}
