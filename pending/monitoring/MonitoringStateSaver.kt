package monitoring

import android.os.Bundle
import qs.a_2

class MonitoringStateSaver: a_2<MonitoringView> {
    /**
     * Nothing is stored, and a returns this same instance with no state restored.
     */
    override fun b(out: Bundle) {
    }

    override fun a(inState: Bundle?): a_2<MonitoringView> {
        return this
    }

    override fun c(view: MonitoringView?, isNewlyCreated: Boolean) {}
}
