package mvp

/** Mosby's activity base: createPresenter(), presenter attached and detached with the lifecycle. */
typealias MvpActivity<V, P> = com.hannesdorfmann.mosby3.mvp.MvpActivity<V, P>
