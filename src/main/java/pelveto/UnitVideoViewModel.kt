package pelveto

/** The activity-scoped view model of the unit's video tab: selected tab, camera and period filters. */
typealias UnitVideoViewModel = app.evrizo.VideoSettingsViewModel
