/*
 * Saves the groups list and a state code into a Bundle under keys prefixed with the class name.
 * When that code is 2, it replays the saved groups into the view through onGroupsLoaded.
 * restoreInstanceState returns null when there is no bundle; otherwise it fills both fields and
 * returns itself.
 */
package app.groups

import android.os.Bundle
import app.model.GroupInfo
import app.viewstate.ViewState

class GroupsViewState : ViewState<GroupsView> {
    private var groups: ArrayList<GroupInfo> = ArrayList()
    /**
     * Only the value 2 makes apply push the saved groups back into the view. Any other value,
     * including the default 0, restores nothing.
     */
    private var state = 0

    override fun restoreInstanceState(savedInstanceState: Bundle?): ViewState<GroupsView>? {
        if (savedInstanceState == null) {
            return null
        }

        // A missing list restores as an empty list rather than null.
        groups = savedInstanceState.getParcelableArrayList<GroupInfo>(KEY_GROUPS) ?: ArrayList()

        state = savedInstanceState.getInt(KEY_STATE, 0)

        return this
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_GROUPS, groups)
        outState.putInt(KEY_STATE, state)
    }

    override fun apply(view: GroupsView?, isFirst: Boolean) {
        // isFirst is not consulted, and a null view is skipped.
        if (state == 2 && view != null) {
            view.onGroupsLoaded(groups)
        }
    }

    companion object {
        private val KEY_GROUPS: String = GroupsViewState::class.java.getName() + "KeyGroups"
        private val KEY_STATE: String = GroupsViewState::class.java.getName() + "KeyState"
    }
}
