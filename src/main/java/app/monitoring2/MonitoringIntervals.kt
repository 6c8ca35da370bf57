package app.monitoring2

/**
 * Holds polling and tracking intervals.
 */
class MonitoringIntervals {

    /**
     * Every interval except defaultInterval starts at 0 and stays 0 until one of the setters below
     * assigns it.
     */
    var trackingInterval = 0
        private set
    var parkingInterval = 0
        private set
    var stopInterval = 0
        private set
    var idleInterval = 0
        private set
    /**
     * speedLimit and retryInterval have public setters. The other intervals change only through
     * the methods below.
     */
    var speedLimit = 0
    var fastPollInterval = 0
        private set
    var slowPollInterval = 0
        private set
    var mediumPollInterval = 0
        private set
    var offlineInterval = 0
        private set
    var retryInterval = 0
    /**
     * No method in this class assigns it, so it always keeps 3,600,000.
     */
    var defaultInterval = 3600000
        private set

    /** Updates the polling intervals. */
    fun setPollIntervals(fast: Int, slow: Int, medium: Int) {
        fastPollInterval = fast
        slowPollInterval = slow
        mediumPollInterval = medium
    }

    /** Updates the polling intervals and the offline interval. */
    fun setPollIntervalsWithOffline(fast: Int, slow: Int, medium: Int, offline: Int) {
        // The offline value is assigned after the three poll values. No value is range-checked.
        setPollIntervals(fast, slow, medium)
        offlineInterval = offline
    }

    /** Updates the tracking intervals. */
    fun setTrackingIntervals(tracking: Int, parking: Int, stop: Int) {
        trackingInterval = tracking
        parkingInterval = parking
        stopInterval = stop
    }

    /** Updates the tracking intervals and the idle interval. */
    fun setTrackingIntervalsWithIdle(tracking: Int, parking: Int, stop: Int, idle: Int) {
        // The three tracking values are assigned first, then idle. No value is range-checked.
        setTrackingIntervals(tracking, parking, stop)
        idleInterval = idle
    }
}
