package app.di2

import app.di3.NavigationArgs
import android.app.Activity
import component.MainComponent
import kotlin.reflect.KClass
import startup.Initializer

/**
 * The application-wide component that App builds once: what the Application itself needs from
 * the object graph, and what the screens and services take from it.
 */
interface ComponentHolder : AppComponent, PushServiceInjector {

    fun appInitializer(): Initializer

    /**
     * Creates a use case, presenter or view model: its public constructor is called with each
     * parameter taken from the bindings by its type, or created the same way if it is a concrete
     * class. Named provision methods of screens delegate to this.
     */
    fun <T : Any> create(type: KClass<T>): T

    /**
     * The component of one activity: the bindings that need the Activity (app.di3.ActivityModule),
     * each made once for it, over this component's bindings. Its create() resolves from both.
     */
    fun activityComponent(activity: Activity): ComponentHolder

    /** The activity component with the main module's navigator and share helper bound too (the main activity's). */
    fun activityComponent(activity: Activity, mainModule: NavigationArgs): ComponentHolder

    /** The builder of the main activity's component, over the activity component of its ActivityModule. */
    fun mainComponentBuilder(): MainComponent.Builder
}
