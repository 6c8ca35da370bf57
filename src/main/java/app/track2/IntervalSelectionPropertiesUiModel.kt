package app.track2

import java.util.Calendar

/**
 * Picker state for one end of an interval; both time bounds are nullable.
 */
data class IntervalSelectionPropertiesUiModel(val isFrom: Boolean,
                                              val dateAndTime: Calendar,
                                              val minTimeInMs: Long?,
                                              val maxTimeInMs: Long?)
