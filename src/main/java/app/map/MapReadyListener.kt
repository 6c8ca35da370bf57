package app.map

/**
 * Screens that wait for their map (UnitVideoFragment, MonitoringController) name the map-ready
 * listener so; it is the FinishedListener that MapController.setMapReadyListener takes.
 */
typealias MapReadyListener = FinishedListener
