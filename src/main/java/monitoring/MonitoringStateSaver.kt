package monitoring

import android.os.Bundle
import app.viewstate.ViewState

class MonitoringStateSaver: ViewState<MonitoringView> {
    /**
     * Nothing is stored, and restoreInstanceState returns this same instance with no state restored.
     */
    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(inState: Bundle?): ViewState<MonitoringView> {
        return this
    }

    override fun apply(view: MonitoringView?, isNewlyCreated: Boolean) {}
}
