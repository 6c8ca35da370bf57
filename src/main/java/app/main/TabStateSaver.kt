/*
 * Saves and restores one selected tab index for a MessagesView across instance-state bundles.
 * apply forwards the index to onTabSelected. With no restored bundle, the index stays 0.
 */
package app.main

import android.os.Bundle
import app.viewstate.ViewState

class TabStateSaver : ViewState<MessagesView> {

    private var selectedTab: Int = 0

    override fun restoreInstanceState(bundle: Bundle?): ViewState<MessagesView>? {
        // A null bundle returns null and leaves the stored index unchanged.
        if (bundle == null) return null
        selectedTab = bundle.getInt(STATE_KEY, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(STATE_KEY, selectedTab)
    }

    override fun apply(view: MessagesView?, restored: Boolean) {
        view?.onTabSelected(selectedTab)
    }

    companion object {
        /**
         * Prefixing the key with the class name keeps it from colliding with other entries in the
         * shared Bundle.
         */
        private val STATE_KEY = "${TabStateSaver::class.java.name}KeyTab"
    }
}
