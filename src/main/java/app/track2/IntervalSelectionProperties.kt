/*
 * One interval end (start when isFrom), its Calendar value and optional bounds in milliseconds.
 */
package app.track2

import java.util.Calendar

data class IntervalSelectionProperties(val isFrom: Boolean,
                                              val dateAndTime: Calendar,
                                              val minTimeMs: Long?,
                                              val maxTimeMs: Long?)
