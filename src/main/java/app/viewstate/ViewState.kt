package app.viewstate

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

/**
 * A screen's state kept across view recreation: saved to and restored from a Bundle, then applied
 * to the view (Mosby).
 */
typealias ViewState<V> = RestorableViewState<V>
