/*
 * Sets up the application: the dependency component is built lazily, a one-time cleanup removes
 * certain Maps SDK data files, the latest map renderer is requested, and then the component's
 * initializer runs. The renderer callback stores in ViewState whether the latest renderer was
 * granted, so other code can read that choice once Maps initialization completes.
 */
package com.jalberix.wialon

import android.app.Application
import android.content.Context
import android.util.Log
import app.di2.ComponentHolder
import app.di2.DiComponents
import app.di3.AppModule
import app.prefs.ViewState
import java.io.File
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback

class App : Application(), OnMapsSdkInitializedCallback {
    /**
     * Built on first access, which onCreate forces through getAppComponent; later calls reuse the
     * same holder.
     */
    private val appComponent: Lazy<ComponentHolder> = lazy {
        createAppComponent(this)
    }

    fun getAppComponent() = this.appComponent.value

    private fun createAppComponent(app: App): ComponentHolder = DiComponents.builder()
        .appModule(AppModule(app))
        .build()

    override fun onCreate() {
        super.onCreate()
        // Обход ошибки Google: один раз удаляем файлы данных карт
        try {
            val prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            // The flag is written only after the deletions, so an exception before that point
            // makes the cleanup run again on the next start.
            if (!prefs.contains("fixed")) {
                val corruptedFiles = arrayOf(
                    File(filesDir, "ZoomTables.data"),
                    File(filesDir, "SavedClientParameters.data.cs"),
                    File(filesDir, "DATA_ServerControlledParametersManager.data.$packageName"),
                    File(filesDir, "DATA_ServerControlledParametersManager.data.v1.$packageName"),
                )
                for (file in corruptedFiles) {
                    // The boolean result is ignored, so files that do not exist are simply
                    // skipped.
                    file.delete()
                }
                prefs.edit().putBoolean("fixed", true).apply()
            }
        } catch (ignored: Exception) {

        }
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST,
            this
        )
        getAppComponent().appInitializer().initialize()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> {
                ViewState.isMapMoving = true
                Log.d("MapsDemo", "The latest version of the renderer is used.")
            }
            MapsInitializer.Renderer.LEGACY -> {
                ViewState.isMapMoving = false
                Log.d("MapsDemo", "The legacy version of the renderer is used.")
            }
        }
    }

    companion object AppCompanion {
        fun fromContext(context: Context): App {
            // Throws ClassCastException if the context's application is not App.
            return context.applicationContext as App
        }
    }
}
