/*
 * Keeps the video units screen's list across recreation. setUnits stores a list and marks it
 * available, the Bundle methods save and load it, and apply replays showUnits on the view when the
 * state is 2.
 */
package app.welmerix

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class VideoUnitsState : ViewState<VideoUnitsView> {
  // 0 - not initialized, 1 - loading, 2 - units available
  private var state = 0

  private var units = arrayListOf<UnitModel>()

  override fun restoreInstanceState(savedInstanceState: Bundle?): ViewState<VideoUnitsView>? {
    if (savedInstanceState == null) return null

    units = savedInstanceState.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()
    state = savedInstanceState.getInt(KEY_STATE, 0)

    return this
  }

  override fun saveInstanceState(out: Bundle) {
    out.putParcelableArrayList(KEY_UNITS, units)
    // Always writes 2, so a restored state replays its units even if setUnits never ran, possibly
    // as an empty list.
    out.putInt(KEY_STATE, 2)
  }

  fun setUnits(units: ArrayList<UnitModel>) {
    this.units = units
    state = 2
  }

  override fun apply(view: VideoUnitsView?, animate: Boolean) {
    when (state) {
      0 -> Unit
      // State 1 is never assigned by this class, and its branch does nothing.
      1 -> view?.run {  }
      2 -> view?.run { showUnits(units) }
    }
  }

  companion object {
    private val KEY_UNITS = VideoUnitsState::class.java.name + "KeyUnits"
    private val KEY_STATE = VideoUnitsState::class.java.name + "KeyState"
  }
}
