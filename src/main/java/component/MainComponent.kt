package component

import app.di2.AppComponent
import app.di3.ActivityModule
import app.velrator.VelraTorViewModel
import app.viewmodel.track.TrackViewModel
import presentation.ScreenState

/**
 * The main activity's component: the application's provisions over the activity's bindings, and
 * what the main activity itself takes from it.
 */
interface MainComponent : AppComponent {

    fun provideScreenState(): ScreenState

    fun provideVelraTorViewModel(): VelraTorViewModel

    fun provideTrackViewModel(): TrackViewModel

    interface Builder {
        fun activityModule(activityModule: ActivityModule): Builder

        fun build(): MainComponent
    }
}
