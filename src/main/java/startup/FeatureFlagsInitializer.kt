package startup

import app.prefs.ViewState

class FeatureFlagsInitializer : Initializer {

    /**
     * Every flag is forced to true, overwriting stored values; nothing here sets a flag to false.
     */
    override fun initialize() {
        ViewState.setCacheEnabled(true)
        ViewState.setReady(true)
        ViewState.setDataAvailable(true)
        ViewState.setDirty(true)
        ViewState.setSnapping(true)
        ViewState.setRouteSelected(true)
        ViewState.setRouteFinished(true)
        ViewState.setSaved(true)
        ViewState.setReportsLoading(true)
        ViewState.setGpsReady(true)
        ViewState.setMapInitialized(true)
        ViewState.setReportReady(true)
        ViewState.setTracking(true)
    }
}
