/*
 * Turns a tracked item and a time pair into a TrackPoint, and returns null when the item's current
 * entry reports false from i().
 */
package app.tracking

import q3.n_2
import q3.o_2

import s2.h1_2
import s2.j_2
import s2.k_2

import z1.e_2

object TrackItemFactory {

    fun createTrackPoint(
        item: j_2,
        lastTime: Long,
        startTime: Long,
        originX: Long,
        originY: Long,
        viewport: Long,
        matrix: FloatArray?,
    ): TrackPoint? {
        val last = k_2.k(item, h1_2.a(2))
        val cur = k_2.p(item)

        if (!cur.i()) {
            return null
        }

        // Identity comparison: when w0() is a different object from last, lastTime is converted
        // and rebased through both of them; otherwise the inputs pass through unchanged.
        if (cur.w0() !== last) {
            val p = n_2.d(lastTime)
            val x = n_2.i(p).toFloat()
            val y = n_2.j(p).toFloat()
            // Raw float bits put x in the high half and y in the low half, masked so that y's sign
            // never reaches x.
            val float = e_2.e((java.lang.Float.floatToRawIntBits(x)
                .toLong() shl 32) or (java.lang.Float.floatToRawIntBits(y).toLong() and 0xFFFFFFFFL))
            val j = last.D().a()
            val pos = o_2.c(cur.w0().D().N(last, float))
            val px = n_2.i(pos)
            val py = n_2.j(pos)
            return TrackPoint(
                pos,
                n_2.d(((px + (j shr 32).toInt()).toLong() shl 32) or ((py + (j and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL)),
                originX,
                originY,
                viewport,
                matrix,
                item,
            )
        }
        return TrackPoint(
            lastTime, startTime, originX, originY,
            viewport, matrix, item,
        )
    }
}
