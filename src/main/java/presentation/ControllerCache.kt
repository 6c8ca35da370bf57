package presentation

/** The main activity's event bus between controllers: app.navigation.EventDispatcher. */
typealias ControllerCache = app.navigation.EventDispatcher
