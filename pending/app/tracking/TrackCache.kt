/*
 * Keeps chains of TrackNode, reachable by int id or from a separate head chain, and turns their
 * updates into TrackPoint callbacks built by TrackItemFactory. updateById and refreshNode store
 * explicit times, updateAll and updateChain restamp every node, and recomputeNextExpiry flushes
 * nodes whose duration window has passed. Zero-duration nodes emit as soon as their interval
 * allows; other nodes record a deadline and wait. nextExpiry caches the earliest pending finish
 * time, or -1 when there is none.
 */
package app.tracking

import androidx.collection.j0_2
import androidx.collection.s_2

import q3.n_2

import s2.j_2
import s2.k_2

class TrackCache {

    inner class TrackNode {

        lateinit var item: j_2
            private set
        var kind = 0
            private set

        var startTime = 0L
        var duration = 0L
            private set
        var interval = 0L
            private set

        var lastTime = 0L
        /**
         * Time of the last emit; Long.MIN_VALUE counts as never emitted, so the next check always
         * emits.
         */
        var expiry = 0L
        /**
         * Time of the last update still waiting for a flush; it is -1 after an emit, and
         * scheduleNode ignores any value of zero or below.
         */
        var deadline = 0L

        var next: TrackNode? = null
            private set

        lateinit var listener: (TrackPoint) -> Unit
            private set

        /**
         * Builds a point from this node's item and the cache's current viewport; a null result
         * from the factory drops the emission, so listener only receives built points.
         */
        fun emit(time: Long, now: Long, x: Long, y: Long, matrix: FloatArray?) {
            val point = TrackItemFactory.createTrackPoint(
                item = item,
                lastTime = time,
                startTime = now,
                originX = x,
                originY = y,
                viewport = getViewport(),
                matrix = matrix,
            ) ?: return
            listener(point)
        }
    }

    private val nodes: j0_2<TrackNode> = s_2.c()

    // Время окончания ближайшей анимации
    private var nextExpiry = -1L

    private var originX = n_2.b.b()

    private var originY = n_2.b.b()

    private var matrix: FloatArray? = null

    private var viewport = 0L

    private var head: TrackNode? = null

    fun getNextExpiry() = nextExpiry

    fun getNodes() = nodes

    fun getViewport() = viewport

    /**
     * Returns the earliest pending finish time, flushing any node whose window has run out.
     * Example: with deadline 100 and duration 50, now 140 gives min(earliest, 150); at now 151 the
     * gap of 51 exceeds 50, so the node emits and earliest is left unchanged.
     */
    private fun scheduleNode(
        node: TrackNode,
        x: Long,
        y: Long,
        matrix: FloatArray?,
        now: Long,
        earliest: Long
    ): Long {
        if (node.duration <= 0L || node.deadline <= 0L) {
            return earliest
        }
        if (now - node.deadline > node.duration) {
            node.expiry = now
            node.deadline = -1L
            node.emit(node.lastTime, node.startTime, x, y, matrix)
            return earliest
        }
        return minOf(earliest, node.deadline + node.duration)
    }

    /**
     * Always restamps deadline to now. Only zero-duration nodes emit here, and only once more than
     * interval has passed since expiry; nodes with a duration wait for recomputeNextExpiry to
     * flush them.
     */
    private fun updateNode(node: TrackNode, x: Long, y: Long, matrix: FloatArray?, now: Long) {
        val shouldEmit = (now - node.expiry > node.interval || node.expiry == Long.MIN_VALUE)
        val noAnim = node.duration == 0L
        node.deadline = now
        if (shouldEmit && noAnim) {
            node.expiry = now
            node.emit(node.lastTime, node.startTime, x, y, matrix)
        }
        if (!noAnim) {
            val t = node.duration + now
            // nextExpiry is only pulled earlier when it is already positive; a value of -1 is left
            // for recomputeNextExpiry to set.
            if (nextExpiry > 0 && t < nextExpiry) {
                nextExpiry = t
            }
        }
    }

    /**
     * Walks the head chain, derives each node's time and packed position from its item, then
     * passes the node through updateNode with the current origin and matrix.
     */
    fun updateChain(now: Long) {
        val x = originX
        val y = originY
        val m = matrix
        var n = head
        while (n != null) {
            val item = k_2.p(n.item)
            val pos = item.u0()
            val size = item.c0()
            val time = pos
            val lastX = n_2.i(pos) + (size shr 32).toInt()
            val lastY = n_2.j(pos) + (size and 0xFFFFFFFFL).toInt()
            n.lastTime = time
            // Две координаты упакованы в один long
            n.startTime = (lastX.toLong() shl 32) or (lastY.toLong() and 0xFFFFFFFFL)
            updateNode(n, x, y, m, now)
            n = n.next
        }
    }

    fun updateAll(now: Long) {
        val x = originX
        val y = originY
        val m = matrix
        val values = nodes.c
        val metadata = nodes.a
        // Each metadata long covers eight slots, one byte each, and a byte below 128 marks a used
        // slot; an array of fewer than two longs skips the scan.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slots = metadata[i]
                // Обход занятых ячеек таблицы по байтам метаданных
                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // count is 7 only in the last group and 8 otherwise: at i == lastIndex, i -
                    // lastIndex is 0, its inversion is -1, and the unsigned shift by 31 yields 1.
                    val count = 8 - (i - lastIndex).inv().ushr(31)
                    for (j in 0 until count) {
                        if ((slots and 0xFFL) < 128L) {
                            // The slot index is the group number times eight plus the position, so
                            // group 2, position 5 reads values[21].
                            var node = values[(i shl 3) + j] as TrackNode?
                            while (node != null) {
                                updateNode(node, x, y, m, now)
                                node = node.next
                            }
                        }
                        slots = slots shr 8
                    }
                    if (count != 8) {
                        return
                    }
                }
                if (i == lastIndex) {
                    return
                }
                i++
            }
        }
    }

    fun updateById(id: Int, time: Long, startTime: Long, now: Long) {
        var n = nodes.b(id)
        while (n != null) {
            refreshNode(n, time, startTime, now)
            n = n.next
        }
    }

    /**
     * Stores the new time pair, then either emits at once or arms a deadline. Emission needs
     * interval to have elapsed (>= here) or expiry to be Long.MIN_VALUE, and a node with a
     * duration and a zero interval never takes this path: at now 1000 with duration 200, it sets
     * deadline 1000 and offers 1200 to nextExpiry.
     */
    fun refreshNode(node: TrackNode, time: Long, startTime: Long, now: Long) {
        val expiry = node.expiry
        val intervalMs = node.interval
        val duration = node.duration
        val shouldEmit = (now - expiry >= intervalMs || expiry == Long.MIN_VALUE)
        val noAnim = duration == 0L
        val emitOnce = intervalMs == 0L
        node.lastTime = time
        node.startTime = startTime
        if (shouldEmit && (!noAnim && !emitOnce || noAnim)) {
            node.deadline = -1L
            node.expiry = now
            node.emit(time, startTime, originX, originY, matrix)
            return
        }
        if (!noAnim) {
            node.deadline = now
            val t = now + duration
            if (nextExpiry > 0 && t < nextExpiry) {
                nextExpiry = t
            }
        }
    }

    /**
     * Returns at once while the cached expiry still lies ahead of now; otherwise it passes every
     * table chain and the head chain through scheduleNode.
     */
    fun recomputeNextExpiry(now: Long) {
        if (nextExpiry > now) {
            return
        }
        var earliest = Long.MAX_VALUE
        val x = originX
        val y = originY
        val m = matrix
        val values = nodes.c
        val metadata = nodes.a
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slots = metadata[i]
                // Обход занятых ячеек таблицы по байтам метаданных
                if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val count = 8 - (i - lastIndex).inv().ushr(31)
                    for (j in 0 until count) {
                        if ((slots and 0xFFL) < 128L) {
                            var node = values[(i shl 3) + j] as TrackNode?
                            while (node != null) {
                                earliest = scheduleNode(
                                    node = node,
                                    x = x,
                                    y = y,
                                    matrix = m,
                                    now = now,
                                    earliest = earliest,
                                )
                                node = node.next
                            }
                        }
                        slots = slots shr 8
                    }
                    if (count != 8) {
                        break
                    }
                }
                if (i == lastIndex) {
                    break
                }
                i++
            }
        }
        var n = head
        while (n != null) {
            earliest = scheduleNode(
                node = n,
                x = x,
                y = y,
                matrix = m,
                now = now,
                earliest = earliest,
            )
            n = n.next
        }
        // With no pending node, earliest stays Long.MAX_VALUE and is stored as -1.
        nextExpiry = if (earliest == Long.MAX_VALUE) -1L else earliest
    }

    /**
     * Returns true when anything changed. A non-null matrix always counts as a change, and the
     * viewport is compared as one packed long: now 2 and offset 5 give 0x0000000200000005.
     */
    fun setViewport(x: Long, y: Long, m: FloatArray?, now: Int, offset: Int): Boolean {
        var flag = false
        if (!n_2.h(x, originX)) {
            originX = x
            flag = true
        }
        if (!n_2.h(y, originY)) {
            originY = y
            flag = true
        }
        if (m != null) {
            matrix = m
            flag = true
        }
        val vpNow = (now.toLong() shl 32) or (offset.toLong() and 0xFFFFFFFFL)
        if (vpNow != viewport) {
            viewport = vpNow
            return true
        }
        return flag
    }
}
