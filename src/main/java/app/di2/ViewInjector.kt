package app.di2

/**
 * Injects the views and adapters that build their own component (list rows, adapters, the
 * streaming views). Its inject(...) members come with those views; none of them is in the build yet.
 */
interface ViewInjector {

    /** Sets the target's @Inject fields from the component. */
    fun inject(target: Any)

    fun interface Builder {
        fun build(): ViewInjector
    }
}
