/*
 * Callback DateStripAdapter calls on a date click with a position and item.
 */
package app.main

import app.model.NavMenuItem

interface OnDateClickListener {
    fun onItemClick(position: Int, dateItem: NavMenuItem)
}
