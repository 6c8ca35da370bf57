/*
 * Runs an action repeatedly on Dispatchers.Default with a delay between runs, printing any
 * Exception from the action so the loop continues. Both public methods are synchronized on the
 * instance and share job, intervalMs and the volatile running flag. The running flag is true only
 * while the action executes.
 */
package app.updater

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PeriodicWorker {

    @Volatile
    private var running: Boolean = false

    private var intervalMs: Long = 1000 * 10

    private var job: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    @Synchronized
    fun startRepeatingJob(intervalMs: Long, action: () -> Unit) {
        // Restart when an active job gets a new interval, or when the action is not running right now
        val shouldCreate =
            (intervalMs != this.intervalMs && job?.isActive == true) || !running
        val previous = job
        if (shouldCreate) stopRepeatingJob()

        this.intervalMs = intervalMs

        // A live job reaches this point only when its action is mid-run and the interval is
        // unchanged, so that job is kept.
        if (job?.isActive == true) return
        job = scope.launch {
            // The new loop starts only after the replaced job has finished.
            previous?.join()
            // This checks the shared scope rather than this job. A cancelled job leaves the loop
            // when delay throws CancellationException, which the catch around action does not
            // cover.
            while (scope.isActive) {
                running = true
                try {
                    action()
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
                running = false
                delay(this@PeriodicWorker.intervalMs)
            }
        }
    }

    @Synchronized
    fun stopRepeatingJob() {
        job?.cancel()
        job = null
    }
}
