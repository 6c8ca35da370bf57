package presentation

/** The main activity's view: app.navigation.UpdateView (the update notice, block and dark modes). */
typealias MainView = app.navigation.UpdateView
