package app.map

/**
 * Screens that wait for their map (PelveToFragment, MonitoringController) name the map-ready
 * listener so; it is the FinishedListener that MapController.setMapReadyListener takes.
 */
typealias MapReadyListener = FinishedListener
