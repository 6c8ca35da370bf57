package component

import app.di2.AppComponent
import app.di3.ActivityModule
import app.di3.NavigationArgs
import app.navigation.Navigator
import app.velrator.TraceViewModel
import app.viewmodel.track.TrackViewModel
import presentation.ScreenState

/**
 * The main activity's component: the application's provisions over the activity's bindings, and
 * what the main activity itself takes from it.
 */
interface MainComponent : AppComponent {

    fun provideScreenState(): ScreenState

    /** The main activity's navigator, from its main module: one per component, it holds the activity's routers. */
    override fun navigator(): Navigator

    fun provideTraceViewModel(): TraceViewModel

    /** The activity's presenter (update notice, screen and dark mode). */
    fun provideMainPresenter(): presentation.MainPresenter

    fun provideUnitVideoViewModel(): pelveto.UnitVideoViewModel

    /** The root screen's presenter, over the activity's navigator. */
    fun mainPresenter(): app.main.MainPresenter

    fun provideTrackViewModel(): TrackViewModel

    interface Builder {
        fun activityModule(activityModule: ActivityModule): Builder

        fun mainModule(mainModule: NavigationArgs): Builder

        fun build(): MainComponent
    }
}
