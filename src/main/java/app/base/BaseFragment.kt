package app.base

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller

/**
 * The app's base for Conductor controllers. onViewCreated runs each time onCreateView has made
 * the view, before the view is attached.
 */
abstract class BaseFragment : Controller {

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    init {
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewCreated(view)
            }
        })
    }

    open fun onViewCreated(view: View) {}
}
