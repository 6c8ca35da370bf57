/*
 * Carries the results of one history load as mutable, nullable event lists, with fuel and charge
 * events grouped per Interval.
 */
package com.jalberix.wialon.data.model

import app.history2.Interval

data class HistoryData(
    var llsAndSpeedingAndIgnitionEvents: List<Event>?,
    var tripsAsSpeedings: List<Event>?,
    var fuelConsumptionsByIntervals: List<Pair<Interval, List<Event>>>?,
    var chargeConsumptionsByIntervals: List<Pair<Interval, List<Event>>>?,
    var tripsByDayIntervalForTotal: List<Event>?,
    var registeredEvents: List<Event>?
)
