package app.mvp

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/** A screen's view in the MVP layer (Mosby). */
typealias View2 = MvpView

/** A presenter bound to a view of type V (Mosby). */
typealias BasePresenter2<V> = MvpPresenter<V>

/** Presenter base that holds the attached view; ifViewAttached runs an action on it (Mosby). */
typealias BasePresenter<V> = MvpBasePresenter<V>
