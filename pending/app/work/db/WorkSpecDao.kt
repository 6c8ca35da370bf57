/*
 * Declares storage operations for work specs, with no implementation here: inserting and deleting
 * them, looking them up by id, state, schedule time or limit, counting unfinished or enqueued
 * work, and updating state, output, enqueue time and run attempts.
 */
package app.work.db

import androidx.work.Data
import androidx.work.WorkInfo

interface WorkSpecDao {
    fun insertWorkSpec(workSpec: WorkSpec)
    fun getAllWorkSpecs(): List<WorkSpec>

    fun getNamesForWorkSpec(id: String): List<String>

    fun getWorkInfoState(id: String): WorkInfo.State?

    fun getWorkSpec(id: String): WorkSpec?

    fun deleteWorkSpec(id: String)

    fun setLastEnqueueTime(workSpecId: String, lastEnqueueTime: Long)

    fun resetScheduledAt(id: String)

    /**
     * Input data comes back as a list of nullable Data, so callers must handle empty lists and
     * null entries.
     */
    fun getInputData(id: String): List<Data?>

    fun getWorkSpecsScheduledBefore(time: Long): List<WorkSpec>

    fun getWorkSpecsByState(state: Int): List<WorkSpec>

    fun getUnfinishedCount(): Int

    fun getRunnableWorkSpecs(): List<WorkSpec>

    fun hasUnfinished(): Boolean

    fun getRunAttemptCount(id: String): Int

    fun incrementRunAttempts(id: String, now: Long): Int

    fun getWorkSpecStates(id: String): List<WorkSpec.WorkSpecState>

    fun getWorkSpecsByLimit(limit: Int): List<WorkSpec>

    fun getEnqueuedCount(id: String): Int

    fun updateState(state: WorkInfo.State, id: String): Int

    fun setOutput(id: String, output: Data)

  }
