/*
 * Stores and reads work-spec tags; insertTags calls insert once per tag and does nothing for an
 * empty set.
 */
package app.work.db

interface WorkTagDao {
    fun insert(workTag: WorkTag)
    fun insertTags(id: String, tags: Set<String>) {
        for (tag in tags) {
            insert(WorkTag(tag, id))
        }
    }
    fun getTags(workSpecId: String): List<String?>

}
