/*
 * Hosts a RecyclerView menu that shows NavMenuItem entries through a DateStripAdapter and reports
 * selection changes to a listener as an id plus optional custom data. A click runs
 * onAnyItemClicked and then handleItemSelected, which updates the adapter highlight and notifies
 * only when the id differs from selectedId. selectItem notifies directly and can park custom data
 * in pendingSelection, which handleItemSelected forwards only when the next id it notifies
 * matches. A scroll listener scrolls again to an end item once a drag stops there.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NavigationMenuPanelBinding
import app.model.NavMenuItem
import app.main.DateStripAdapter
import app.main.OnDateClickListener

class NavigationMenuPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = NavigationMenuPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private val navigationMenuAdapter = DateStripAdapter(binding.navigationView, object : OnDateClickListener {
        override fun onItemClick(position: Int, item: NavMenuItem) {
            onAnyItemClicked()
            handleItemSelected(item)
        }
    })
    private val itemLayoutManager = NavigationMenuLayoutManager(context)

    private var onNavigationItemSelected: (Int, Any?) -> Boolean = ::alwaysAllow
    private var selectedId = -1
    private var ignoreSelection = false
    /**
     * Holds custom data keyed by item id; it is set only when selectItem gets non-null data and is
     * cleared each time handleItemSelected notifies.
     */
    private var pendingSelection: Pair<Int, Any?>? = null

    private var onAnyItemClicked: () -> Unit = ::noOpAction

    val listener:  RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        private var dragging = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)


            // Acts only when the list goes idle after a user drag, including any fling that
            // followed it; the smooth scrolls started here do not retrigger it because dragging is
            // reset below.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                val layoutManager = recyclerView.layoutManager as? NavigationMenuLayoutManager
                val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 255
                val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
                // Index of the last item, which is -1 when the adapter is empty.
                val itemCount = navigationMenuAdapter.itemCount - 1
                // When the last or first item is only partly on screen, scrolling to it brings it
                // fully into view.
                if (itemCount == lastVisibleItemPosition) {
                    itemLayoutManager.smoothScrollToPosition(binding.navigationView, RecyclerView.State(), itemCount)
                }

                if (firstVisibleItemPosition == 0) {
                    itemLayoutManager.smoothScrollToPosition(binding.navigationView, RecyclerView.State(), 0)
                }
                dragging = false
            }

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true
            }
        }
    }

    init {
        binding.navigationView.layoutManager = itemLayoutManager
        binding.navigationView.adapter = navigationMenuAdapter
        binding.navigationView.addOnScrollListener(listener)
    }

    private fun handleItemSelected(date: NavMenuItem) {
        navigationMenuAdapter.selectDate(date.id)

        if (ignoreSelection) {
            ignoreSelection = false
            return
        }

        // A repeated click on the already selected id changes only the highlight and does not
        // notify.
        if (date.id == selectedId) {
            return
        }

        selectedId = date.id
        val customData = if (pendingSelection?.first == date.id) pendingSelection?.second else null
        pendingSelection = null
        onNavigationItemSelected(date.id, customData)
    }

    private fun noOpAction() {
    }

    private fun alwaysAllow(id: Int, customData: Any?): Boolean = true


    fun highlightItem(id: Int) {
        if (selectedId != id) {
            navigationMenuAdapter.addSelectedId(id)
        }
    }

    fun setItems(items: List<NavMenuItem>, offset: Int) {
        navigationMenuAdapter.setDates(items)
        navigationMenuAdapter.selectDate(offset)
        selectedId = offset
    }

    fun scrollToItem(id: Int) {
        navigationMenuAdapter.removeSelectedId(id)
    }

    /**
     * Sets the selection and notifies without the duplicate check in handleItemSelected, and it
     * ignores the Boolean that the listener returns.
     */
    fun selectItem(id: Int, customData: Any? = null) {
        pendingSelection = customData?.let {
            Pair(id, customData)
        }

        selectedId = id
        navigationMenuAdapter.selectDate(id)
        onNavigationItemSelected(id, customData)
    }

    fun setOnAnyItemClicked(listener: () -> Unit) {
        onAnyItemClicked = listener
    }

    fun setOnNavigationItemSelectedListener(listener: (Int, Any?) -> Boolean) {
        onNavigationItemSelected = listener
    }
}
