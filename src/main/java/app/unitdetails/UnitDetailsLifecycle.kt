/*
 * Optional visibility callbacks. Both default to doing nothing.
 */
package app.unitdetails

interface UnitDetailsLifecycle {
    fun onViewShown() {}
    fun onViewHidden() {}
}
