package monitoring

import android.os.Bundle
import app.viewstate.ViewState

class MonitoringCardStateSaver: ViewState<MonitoringCardView> {
    /**
     * Nothing is stored, and restoreInstanceState returns this same instance with no state restored.
     */
    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(inState: Bundle?): ViewState<MonitoringCardView> {
        return this
    }

    override fun apply(view: MonitoringCardView?, isNewlyCreated: Boolean) {}
}
