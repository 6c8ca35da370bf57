/*
 * Sets the refresh indicator only when the parent controller is a MessagesView.
 */
package app.util

import app.base.BaseFragment
import app.main.MessagesView

fun com.bluelinelabs.conductor.Controller.setParentFlag(flag: Boolean) {
    val parentFragment = this.parentController
    if (parentFragment is MessagesView) parentFragment.setRefreshing(flag)
}
