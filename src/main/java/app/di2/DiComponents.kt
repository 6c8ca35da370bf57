package app.di2

import app.di3.AppModule
import startup.AppSettingsInitializer
import startup.FeatureFlagsInitializer
import startup.Initializer
import startup.InitializerSet

/**
 * The application component, wired by hand: built from the modules the Application hands in,
 * it creates each object the first time it is asked for.
 */
class DiComponents private constructor(private val appModule: AppModule) : ComponentHolder {

    private val initializer: Initializer by lazy {
        InitializerSet(linkedSetOf(AppSettingsInitializer(), FeatureFlagsInitializer()))
    }

    override fun appInitializer(): Initializer = initializer

    class Builder {
        private var appModule: AppModule? = null

        fun appModule(appModule: AppModule): Builder = apply { this.appModule = appModule }

        fun build(): ComponentHolder = DiComponents(checkNotNull(appModule) { "AppModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
