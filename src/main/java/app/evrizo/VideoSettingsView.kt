/*
 * Screen contract adding navigation, error, title, progress and camera-state calls to a base view
 * that also receives update events.
 */
package app.evrizo

import app.navigation.UpdateEventListener
import app.mvp.View2

interface VideoSettingsView : View2, UpdateEventListener{

  fun showMap()
  fun close()
  fun showError(errorMessage: String)
  fun isCamerasEnabled(): Boolean
  fun showTitle(title: String?)
  fun hideProgress()
}
