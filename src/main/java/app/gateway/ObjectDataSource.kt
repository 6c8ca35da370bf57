/*
 * Reads object links, link sets, object pages and tags, and writes a tag value across an array of
 * object ids.
 */
package app.gateway

import app.commands.Command2
import app.commands.CommandTemplate2
import app.usecase.ApiException

interface ObjectDataSource {
    fun getObjectLinks(mask: Long, type: Long): List<Command2>
    /**
     * Returns Any, so callers must cast the result themselves.
     */
    fun loadObjectsPage(rows: Long, cols: Long, type: Long, flags: Int): Any
    fun getObjectTags(objectIds: LongArray): Map<Long, List<String>>
    fun findObjectLink(objectId: Long, type: String): Command2?
    @Throws(ApiException::class)
    fun updateObjectTags(objectIds: LongArray, tag: String, value: String)
    fun getObjectLinkSet(objectId: Long): Set<CommandTemplate2>
}
