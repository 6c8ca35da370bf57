package app.di2

/** What the push service takes from the application component: its members injection. */
interface PushServiceInjector {
    fun inject(target: Any)
}
