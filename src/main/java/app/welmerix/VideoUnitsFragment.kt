/*
 * Shows the video units list with a search box, turning presenter output into views and sending
 * user actions back to the presenter. onAttach subscribes the presenter to events and reports the
 * screen. A new or restored view state triggers loadUnits. showUnits fills the adapter, updates
 * the search hint and title, and saves up to 15 units into the view state. Typed queries filter
 * the adapter, whose filtered count toggles the empty text.
 */
package app.welmerix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.list.ItemClickListener
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.model.UnitModel
import app.navigation.ScreenMessages
import app.navigation.TextCallback
import app.navigation.ViewStateFragment
import app.ui.binding.VideoBinding
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R

class VideoUnitsFragment: ViewStateFragment<VideoUnitsView, VideoUnitsContract, VideoUnitsState>(),
    ScreenMessages, VideoUnitsView {
  private var titleListener: TextCallback? = null
  private var unitsCount = 0
  /**
   * Set by the first accepted click and cleared only in setLoadingVisible while an activity is
   * present, so repeated taps start just one selection.
   */
  private var clickInProgress = false

  private lateinit var binding: VideoBinding
  private lateinit var unitsAdapter: VideoUnitsAdapter

  override fun createPresenter(): VideoUnitsContract {
    return mainActivityHolder.videoUnitsPresenter()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup,
    savedInstanceState: Bundle?
  ): View {
    binding = VideoBinding.inflate(inflater, container, false)

    val unitsAdapterClickListener = object: ItemClickListener<UnitModel> {
      override fun onItemClick(item: UnitModel, v: View, adapterPosition: Int) {
        // The adapter always passes position 0, so any row passes this check; only the flag blocks
        // further selections.
        if (adapterPosition == 0 && !clickInProgress) {
          clickInProgress = true
          presenter.onUnitSelected(item)
        }
      }
    }

    unitsAdapter = VideoUnitsAdapter(unitsAdapterClickListener)

    // Follows the filtered count, e.g. a query matching no units shows the empty text.
    unitsAdapter.setPositionListener { size ->
      if (size == 0) {
        binding.noUnitsTextView.show()
      } else {
        binding.noUnitsTextView.hide()
      }
    }

    // On focus, reports the size of the full list from the last showUnits, not the filtered count.
    binding.searchView.setOnSearchFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        presenter.trackSearchResults(unitsCount)
      }
    }

    binding.unitsRecyclerView.apply {
      (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
      // With no item animator at all, list changes appear without animation.
      itemAnimator = null

      layoutManager = LinearLayoutManager(binding.root.context)
      adapter = unitsAdapter
      // Removes the pool cap for view type 0, the RecyclerView default type, so recycled rows of
      // that type are kept rather than discarded.
      recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)

      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)

          // Every scroll state change, including the start of a drag, closes the keyboard.
          hideKeyboardIfShown()
        }
      })
    }

    binding.searchView.setOnSearchQueryListener(object : SearchView.SearchQueryListener {
      override fun onQueryChanged(query: String) {
        unitsAdapter.filter.filter(query)
      }
    })

    return binding.root
  }

  override fun createState(): VideoUnitsState {
    return VideoUnitsState()
  }

  override fun onAttach(view: View) {
    super.onAttach(view)

    presenter.subscribeToEvents()
    presenter.onDismiss()
  }

  override fun setLoadingVisible(visible: Boolean) {
    if (activity != null) {
      clickInProgress = false
    }

    // visible true triggers a reload without the progress bar.
    if (visible) {
      updateState(withProgress = false)
    }
  }

  override fun showProgress(visible: Boolean) {
    setViewsVisible(visible, binding.progressBar)

    if (visible) {
      binding.noUnitsTextView.hide()
    }
  }

  override fun showUnits(units: List<UnitModel>) {
    // Here the empty text follows the full list; the position listener adjusts it later from
    // filter results.
    binding.noUnitsTextView.visibility = if (units.isEmpty()) View.VISIBLE else View.GONE

    unitsAdapter.replaceItems(units)
    // The hint carries the total, e.g. 42 units are formatted into the search_among_units string.
    binding.searchView.setHint(buildHint(units.size) ?: "")
    binding.unitsRecyclerView.invalidate()

    unitsCount = units.size

    // only the first 15 units are kept in the view state
    val yieldSize = if (units.size > 15) 15 else units.size
    // ArrayList copies the sublist into a standalone list for the Bundle; e.g. 40 units store 15,
    // 7 units store all 7.
    viewState?.setUnits(ArrayList(units.subList(0, yieldSize)))

    titleListener?.accept(buildHint(units.size) ?: "")
  }

  override fun showText(text: String) {
    unitsAdapter.filter.filter(text)
  }

  override fun onNewViewStateInstance() {
    updateState(withProgress = true)
  }

  override fun onViewStateInstanceRestored(selected: Boolean) {
    // Shows progress only when the adapter has no rows, so a list already on screen refreshes
    // without the spinner.
    updateState(withProgress = unitsAdapter.itemCount == 0)
  }

  override fun showEmptyState() {
    super.showEmptyState()
  }

  override fun setCallback(callback: TextCallback) {
    titleListener = callback
  }

  private fun updateState(withProgress: Boolean) {
    presenter.loadUnits(withProgress)
    // Resets the title to the zero-count hint until showUnits supplies the real count.
    titleListener?.accept(buildHint(0) ?: "")
  }

  /**
   * Returns null when no activity is attached; callers substitute an empty string.
   */
  fun buildHint(value: Int): String? {
    val hint: String?
    if (activity != null) {
      hint = String.format(activity!!.resources.getString(R.string.search_among_units), value)
    } else {
      hint = null
    }

    if (hint != null && value == 0) {
      // With value 0, every '0' character in the formatted hint is removed, so the count drops out
      // of the text.
      return hint.replace("0", "")
    }

    return hint
  }
}
