/*
 * Fixed set of timeline zoom levels, each with an integer factor.
 */
package track.player

enum class TimelineZoom(val factor: Int) {
    X1(1),
    X25(25),
    X100(100),
    X500(500),
    X1000(1000)
}
