package presentation

/**
 * The main activity's screen state, one per activity component (MainComponent.provideScreenState).
 * No caller reads a member of it yet.
 */
class ScreenState
