package monitoring

import android.os.Bundle
import qs.a_2

class MonitoringCardStateSaver: a_2<MonitoringCardView> {
    /**
     * Nothing is stored, and a returns this same instance with no state restored.
     */
    override fun b(out: Bundle) {}

    override fun a(inState: Bundle?): a_2<MonitoringCardView> {
        return this
    }

    override fun c(view: MonitoringCardView?, isNewlyCreated: Boolean) {}
}
