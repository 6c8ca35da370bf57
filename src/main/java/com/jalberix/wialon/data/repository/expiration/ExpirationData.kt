/*
 * Mutable data class grouping an expiration flag, day counters and alert and badge switches.
 */
package com.jalberix.wialon.data.repository.expiration

data class ExpirationData(
    var flag: Int,
    var daysCurrent: Int,
    var minDaysCounter: Int,
    var shouldShowAlert: Boolean,
    var shouldShowBadge: Boolean
)
